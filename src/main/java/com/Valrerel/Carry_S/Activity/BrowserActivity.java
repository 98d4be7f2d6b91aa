/*
 * Shows one web page under a title bar. The url extra is loaded once in onCreate, the page's own
 * title replaces the title text when it arrives, and the back button closes the activity.
 */
package com.Valrerel.Carry_S.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;

/**
 * 网页浏览: shows the page of the String extra "url"
 */
public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        findViewById(R.id.activity_browser_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView titleView = (TextView) findViewById(R.id.activity_browser_title);
        WebView webView = (WebView) findViewById(R.id.activity_browser_webview);
        // JavaScript is turned on so that script-driven pages run; it applies to every page this
        // view loads.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in another browser.
        webView.setWebViewClient(new WebViewClient());
        // Each title the page reports overwrites the title view. Until the first one arrives, the
        // view keeps its layout text.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        // The url comes only from the starting intent, so every caller must put the String extra
        // "url".
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
