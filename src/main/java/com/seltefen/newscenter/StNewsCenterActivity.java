/*
 * Shows the fetched news articles in an expandable list, keeps only one group open at a time and
 * stores the ids of opened articles in shared preferences. onCreate either asks the shared
 * NewsFetcher for fresh news and waits for onNewsLoaded, or shows the articles it already holds.
 * showNews then moves read articles to the end, may close the screen when nothing is unread, and
 * installs the adapter.
 */
package com.seltefen.newscenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.seltefen.common.R;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("WeakerAccess, Deprecation")
public class StNewsCenterActivity extends Activity implements NewsFetcher.NewsListener {
    private RelativeLayout loadingLayout;
    private RelativeLayout contentLayout;
    private Set<String> readArticles;
    private SharedPreferences prefs;
    private ExpandableListView listView;
    private NewsCenterAdapter adapter;
    /**
     * Set by the close button so that a load finishing afterwards does not fill the list.
     */
    private boolean closed = false;
    /**
     * Position of the open group, or -1 before any group is expanded; used to collapse that group
     * when another one opens.
     */
    private int expandedGroup = -1;
    /**
     * When non-zero, the screen closes instead of showing a list that holds only read articles.
     */
    private int showArticles = 0;
    private boolean needsRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);

        prefs = getSharedPreferences("Seltefen.newscentre.settings", Context.MODE_PRIVATE);
        readArticles = prefs.getStringSet("ReadNewsArticles", new HashSet<String>());

        loadingLayout = (RelativeLayout) findViewById(R.id.LoadingNewscenter);
        contentLayout = (RelativeLayout) findViewById(R.id.Newscenter);
        listView = (ExpandableListView) findViewById(R.id.elvNewsCenter);
        listView.setGroupIndicator(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                if (expandedGroup != -1 && i != expandedGroup)
                    listView.collapseGroup(expandedGroup);

                expandedGroup = i;
            }
        });

        Intent intent = getIntent();
        showArticles = intent.getIntExtra("ShowArticles", 0);
        boolean refreshNews = intent.getBooleanExtra("RefreshNews", false);

        if (refreshNews) {
            int appId = ActivationManager.getInstance().getStoredInt(
                    this.getPackageName(),
                    DeviceId.getDeviceId2(this),
                    getResources().getInteger(R.integer.appid));

            // A refresh is requested only when the stored app id equals this resource value.
            if (appId == getResources().getInteger(R.integer.DKW_NEDERLAND_BINNEN))
                needsRefresh = true;

            String language = Locale.getDefault().getLanguage();
            if (language.equals("")) language = "en";

            // Relies on NewsFetcher.createInstance having run earlier, since getInstance returns
            // null until then.
            NewsFetcher.getInstance().setListener(this);
            NewsFetcher.getInstance().requestNews(language, true, needsRefresh);
        } else
            showNews();
    }

    public void onCloseButtonClick(View v) {
        closed = true;
        finish();
    }

    @Override
    public void onNewsLoaded() {
        showNews();
    }

    private void showNews() {
        loadingLayout.setVisibility(View.GONE);
        getWindow().getDecorView().invalidate();

        int newsCount = NewsFetcher.getInstance().getArticleCount();
        // With no articles, including after a failed fetch, the activity just finishes.
        if (newsCount > 0) {
            if (closed)
                return;

            // Fill the newscenter
            final ArrayList<NewsFetcher.NewsArticle> articles = NewsFetcher.getInstance().getArticles();
            boolean unreadArticles = false;
            if (readArticles != null) {
                // Read articles are moved to the end; only the not yet visited ones are checked
                int remaining = articles.size();
                // Reorders the fetcher's own list in place. A read article is moved to the end,
                // then i and remaining are decremented, so the element that slid into position i
                // gets checked and moved articles are not visited again. For A(read), B, C(read)
                // the list ends as B, A, C.
                for (int i = 0; i < remaining; i++) {
                    NewsFetcher.NewsArticle article = articles.get(i);
                    if (readArticles.contains(article.articleId)) {
                        article.read = true;
                        articles.remove(i);
                        articles.add(article);
                        i--;
                        remaining--;
                    } else // unread article found.
                        unreadArticles = true;
                }

                if (!unreadArticles && showArticles != 0) {
                    finish();
                    return;
                }
            }
            contentLayout.setVisibility(View.VISIBLE);

            // setting list adapter
            adapter = new NewsCenterAdapter(this, articles);
            // The adapter shares this reordered list, so group positions match the indices the
            // expand listener below uses.
            listView.setAdapter(adapter);

            // Replaces the listener set in onCreate with one that also records the opened article
            // as read.
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    if (expandedGroup != -1 && i != expandedGroup)
                        listView.collapseGroup(expandedGroup);

                    expandedGroup = i;
                    markArticleRead(articles.get(i).articleId);
                }
            });

            // Expanding the first group fires the listener above, so the top article is marked
            // read at once.
            expandFirstGroup();
        } else {
            finish();
        }
    }

    private void expandFirstGroup() {
        listView.expandGroup(0);
        listView.invalidate();
    }

    public void onCancelButtonClick(View v) {
        onCloseButtonClick(v);
    }

    private void markArticleRead(String articleId) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // clear removes every key in this preferences file before the set is written back; commit
        // writes synchronously.
        prefsEditor.clear();

        Set<String> articleList = readArticles;
        articleList.add(articleId);

        prefsEditor.putStringSet("ReadNewsArticles", articleList);
        prefsEditor.commit();
    }
}
