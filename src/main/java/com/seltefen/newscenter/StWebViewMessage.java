/*
 * Activity that only shows its layout; it implements the news listener with an empty callback, so
 * loaded news causes no action here.
 */
package com.seltefen.newscenter;

import android.app.Activity;
import android.os.Bundle;

import com.seltefen.common.R;

@SuppressWarnings("unused")
public class StWebViewMessage extends Activity implements NewsFetcher.NewsListener {

    private String webUrl = "http://news.example/pns/pns.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__web_view_message);
    }

    @Override
    public void onNewsLoaded() {

    }
}
