/*
 * Renders an HTML string in a JavaScript-enabled MraidWebView. createContainer makes a full-size
 * web view. renderTemplate loads the markup into the given container when it is already a WebView,
 * or otherwise into a new one added to it. No component tree is produced, so renderTemplate always
 * returns null.
 */
package com.seldenix.ssp.ad.webview;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.raldador.templatesdk.re.core.AppContextHolder;
import com.raldador.templatesdk.re.core.BaseTemplateRenderer;
import com.raldador.templatesdk.re.core.ComponentTreeRenderer;
import com.raldador.templatesdk.re.core.RenderRequest;

public final class HtmlComponent extends BaseTemplateRenderer {

    public HtmlComponent(AppContextHolder appContextHolder) {
        super(appContextHolder);
    }

    @Override
    public Class<String> getModelClass() {
        return String.class;
    }

    @Override
    public ViewGroup createContainer(Context context) {
        WebView webView = new MraidWebView(context,new MraidListener());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    @Override
    public ComponentTreeRenderer renderTemplate(Context context, ViewGroup viewGroup, Object html, RenderRequest request) {
        WebView webView;

        if (viewGroup instanceof WebView) {
            webView = (WebView) viewGroup;
        }else {
            webView = (WebView) this.createContainer(context);
            viewGroup.addView(webView);
        }
        // With a null base URL, relative links in the markup resolve against about:blank.
        webView.loadDataWithBaseURL(null, (String) html, "text/html", "utf-8", null);
        return null;
    }
}
