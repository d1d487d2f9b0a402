/*
 * Shows an advertisement screen whose buttons each open a web address, read from a string
 * resource, through an ACTION_VIEW intent. Each handler has the public void (View) signature that
 * an android:onClick layout attribute requires, and each ignores its View argument.
 */
package com.seltefen.stads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.seltefen.stwingpsmarinelibrary.ResourceIds;

public class SeltefenAdvertisements extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutResources.activity_seltefen_advertisements);
    }

    public void onSeltefenAdButtonClick(View v) {
        // The resource string is parsed as a URI and handed to whichever app handles ACTION_VIEW;
        // startActivity throws ActivityNotFoundException when no installed app can view it, and
        // nothing here catches that.
        Uri uri = Uri.parse(getResources().getString(ResourceIds.StringIds.url_ad_seltefen));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }

    /**
     * Same steps as the handler above with a different string resource; the three handlers below
     * repeat the pattern again.
     */
    public void onMarineAdButtonClick(View v) {
        Uri uri = Uri.parse(getResources().getString(ResourceIds.StringIds.url_ad_marine));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }

    public void onChartsAdButtonClick(View v){
        Uri uri = Uri.parse(getResources().getString(ResourceIds.StringIds.url_ad_charts));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }

    public void onMarineBuyAdButtonClick(View v) {
        Uri uri = Uri.parse(getResources().getString(ResourceIds.StringIds.url_ad_marine_buy));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }

    public void onChartsBuyAdButtonClick(View v) {
        Uri uri = Uri.parse(getResources().getString(ResourceIds.StringIds.url_ad_charts_buy));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }
}
