/*
 * Shows a product details page in a WebView, loading the first entry of the ProductDetailsURL
 * string list from the starting intent; any link followed inside the page is handed to another app
 * through an ACTION_VIEW intent instead of loading in place.
 */
package com.seltefen.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltefen.util.R;

import java.util.ArrayList;

public class IabProductDetailsActivity extends Activity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iab_product_details);

        webView = (WebView) this.findViewById(R.id.webViewProductDetails);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the link itself.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });

        Intent i = getIntent();
        ArrayList<String> productDetailsURL = i.getStringArrayListExtra("ProductDetailsURL");
        if (productDetailsURL.get(0) != null) {
            webView.loadUrl(productDetailsURL.get(0));
        }
    }

}
