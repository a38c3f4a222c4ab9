/*
 * Web view that enables JavaScript and exposes an MraidBridge instance to page scripts under the
 * name MRAID, with empty default web and chrome clients.
 */
package com.seldenix.ssp.ad.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class MraidWebView extends WebView {
    private final MraidListener listener;

    private MraidBridge bridge = null;

    public MraidWebView(final Context context, final MraidListener listener) {
        super(context);

        this.listener = listener;

        bridge = new MraidBridge();

        getSettings().setJavaScriptEnabled(true);
        // The bridge is added before any content loads, so the scripts of the first page can reach
        // it.
        addJavascriptInterface(bridge, "MRAID");

        setWebViewClient(new WebClient());
        setWebChromeClient(new ChromeClient());
    }

    static final class WebClient extends WebViewClient {
    }

    static final class ChromeClient extends WebChromeClient {

    }
}
