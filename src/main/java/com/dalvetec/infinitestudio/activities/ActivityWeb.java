/*
 * Loads the address from the WEBSITE_KEY extra into a WebView, once, in onCreate.
 */
package com.dalvetec.infinitestudio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvetec.infinitestudio.R;

/**
 * Shows the web page whose address is given in the WEBSITE_KEY extra.
 */
public class ActivityWeb extends Activity {

    public static final String WEBSITE_KEY = "WEBSITE_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links followed on the page open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra(WEBSITE_KEY);
        // With no extra the view stays blank; the address goes to loadUrl as given, with no check
        // of its form.
        if (url != null)
            webView.loadUrl(url);
    }
}
