/*
 * Shows a web page in a full-screen WebView, taking the address from the intent's url extra. It
 * runs JavaScript, uses the default cache and blocks HTTP content on HTTPS pages. Load errors are
 * only logged.
 */
package com.raldador.templatesdk.ad.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {

    public static final String TAG = "WebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        Intent intent = getIntent();

        // A missing extra gives null, which reaches loadUrl as is.
        String url = intent.getStringExtra("url");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 记录加载错误信息
                Log.e(TAG, "errorCode: " + errorCode + ", description: " + description +
                        ", failingUrl: " + failingUrl);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.loadUrl(url);

        // Logged after loadUrl, which only starts loading, so this line does not mean the page has
        // loaded.
        Log.d(TAG, "url: " + url);
    }
}
