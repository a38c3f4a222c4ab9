/*
 * Builds, in code, a full-screen vertical layout: a 42dp title bar with back and close icons sits
 * above a WebView that fills the remaining space. Every view is created in the constructor from
 * the given activity. The root, the WebView and both buttons are package-visible; nothing here
 * adds the root to the activity or sets click listeners.
 */
package com.seldenix.ssp.ad.core.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldador.templatesdk.re.layout.DpUtils;

public final class WebViewContainer {

    LinearLayout rootLayout;

    private RelativeLayout titleBar;
    WebView webView;
    ImageView backButton;
    ImageView closeButton;
    private Activity activity;

    public WebViewContainer(Activity activity) {
        this.activity = activity;
        // 创建根布局
        rootLayout = new LinearLayout(this.activity);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Lets the root pad itself for the system bars, so the title bar is not drawn under the
        // status bar.
        rootLayout.setFitsSystemWindows(true);

        // 上部标题栏
        titleBar = new RelativeLayout(this.activity);
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(42f)
        );
        titleBar.setLayoutParams(titleBarParams);
        rootLayout.addView(titleBar);

        // 返回按钮
        backButton = new ImageView(this.activity);
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
                dpToPx(25f),
                dpToPx(25f)
        );
        backButtonParams.leftMargin = dpToPx(12f);
        backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton.setLayoutParams(backButtonParams);
        // The icon is looked up by name among the host app's drawables; getIdentifier returns 0
        // when the name is missing, which leaves the button without an image.
        backButton.setImageResource(this.activity.getResources().getIdentifier("nmadssp_back", "drawable", this.activity.getPackageName()));
        // The generated id is what lets the close button be placed RIGHT_OF the back button;
        // nothing refers to the close button's id, so it gets none.
        backButton.setId(View.generateViewId());
        titleBar.addView(backButton);

        // 关闭按钮
        closeButton = new ImageView(this.activity);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
                dpToPx(25f),
                dpToPx(25f)
        );
        closeButtonParams.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
        closeButtonParams.leftMargin = dpToPx(20f);
        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setImageResource(this.activity.getResources().getIdentifier("nmadssp_webview_close", "drawable", this.activity.getPackageName()));
        titleBar.addView(closeButton);

        // 创建WebView
        webView = new WebView(this.activity);
        // A vertical LinearLayout measures later children against the height already used, so
        // MATCH_PARENT here takes only the space below the 42dp title bar.
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(webView);
    }

    /**
     * Truncates dp to an int before conversion, so a value such as 12.5 becomes 12; returns 0
     * without an activity.
     */
    private int dpToPx(float dp) {
        if (activity != null) {
            return DpUtils.dpToPx(activity, (int) dp);
        } else {
            return 0;
        }
    }
}
