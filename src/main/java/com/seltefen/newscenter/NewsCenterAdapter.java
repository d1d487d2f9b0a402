/*
 * Presents news articles as an expandable list in which each group is one article: the group row
 * shows the title in bold and its single child shows the body as HTML in a WebView. Both rows read
 * from the list passed to the constructor, which is kept by reference, so reordering that list
 * changes which article each position shows.
 */
package com.seltefen.newscenter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seltefen.common.R;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class NewsCenterAdapter extends BaseExpandableListAdapter {

    private ArrayList<NewsFetcher.NewsArticle> articles;
    private Context context;

    public NewsCenterAdapter(Context c, ArrayList<NewsFetcher.NewsArticle> articles) {
        context = c;
        this.articles = articles;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because getChildrenCount always reports one child, the article
        // body.
        NewsFetcher.NewsArticle article = articles.get(groupPosition);
        return article.body;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no recycled row is passed in; a recycled row's WebView is simply
            // reloaded below.
            convertView = inflater.inflate(R.layout.list_item_newscenter, null);
        }
        WebView webView = (WebView) convertView.findViewById(R.id.webViewMessage);
        // The body is decoded as windows-1252, the same charset NewsFetcher uses when reading the
        // server reply.
        webView.loadDataWithBaseURL(null, childText, "text/html", "windows-1252", null);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        NewsFetcher.NewsArticle article = articles.get(groupPosition);
        return article.title;
    }

    @Override
    public int getGroupCount() {
        return articles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: reordering the list
        // changes which article an id refers to.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group_newscenter, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
