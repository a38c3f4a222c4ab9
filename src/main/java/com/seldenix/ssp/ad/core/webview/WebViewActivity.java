/*
 * Loads an ad landing page in a full-screen WebView configured from intent extras and links it to
 * the ad stored in AdRegistry under the passed request id. Page downloads go to
 * YTDownloadListener, whose status changes are forwarded to that ad, and confirm() dialogs go to
 * ConfirmChromeClient. The lifecycle callbacks report the landing-page open once and track whether
 * the user left the page and came back. When the activity is closed, backed out of or destroyed
 * after such a return, and the page client allowed reporting, the static BaseAd.adDisplayed flag
 * is set.
 */
package com.seldenix.ssp.ad.core.webview;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.codec.CryptoUtils;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.WebViewLifeCycle;
import com.seldenix.ssp.ad.core.impl.AdRegistry;
import com.seldenix.ssp.ad.core.impl.BaseAdImpl;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.services.BroadcastRegistrar;
import com.seldenix.ssp.ad.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {

    private ConfirmChromeClient chromeClient;
    private AllianceWebViewClient webViewClient;
    private WebView webView;
    private String url;
    private int replaceCode;
    private String tagCode;
    /**
     * Zero disables file and content access in the WebView; any other value keeps the WebView
     * defaults.
     */
    private int closeAccess;
    /**
     * Zero makes every load bypass the cache; any other value keeps the default cache mode.
     */
    private int closeCache;
    private YTDownloadListener downloadListener;
    private WebViewContainer viewHolder;
    private boolean started = false;
    /**
     * Becomes true in onStop and is never cleared afterwards, so it records that the activity has
     * been in the background at least once.
     */
    private boolean stopped = false;
    /**
     * Becomes true on the first onResume after a stop, so it marks a return from the background
     * rather than the first time the page is shown.
     */
    private boolean resumed = false;
    /**
     * Set only through the AllianceWebViewClient callback; together with resumed it decides
     * whether ending the activity sets the displayed flag.
     */
    private boolean canReport = false;
    /**
     * Stays null when no request id was passed or the registry holds no ad for it; every use of it
     * checks for null.
     */
    private BaseAdImpl adInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here because these flags describe only this activity instance.
        resumed = false;
        canReport = false;
        stopped =  false;
        // Without an intent nothing is loaded and the activity stays open with no content view.
        if(getIntent() == null) {
            Logger.logError("base_onAdShow", "intent is nul, fail to create webView activity");
            return;
        }
        url = getIntent().getStringExtra("adn_sdk_webView_url");
        replaceCode = getIntent().getIntExtra("adn_sdk_webView_replaceCode", 0);
        tagCode = getIntent().getStringExtra("adn_sdk_webView_tagCode");
        closeAccess = getIntent().getIntExtra("adn_sdk_webView_closeAccess", 0);
        closeCache = getIntent().getIntExtra("adn_sdk_webView_closeCache", 0);
        String adRequestId = getIntent().getStringExtra("initiator_ad_request_id");

        if(ApkNameResolver.areAllNonEmpty(adRequestId)) {
            adInfo = AdRegistry.getInstance().getAd(adRequestId);
        }

        // The container supplies the root layout, the WebView and the optional back and close
        // buttons, and any of these may be null.
        viewHolder = new WebViewContainer(this);
        setContentView(viewHolder.rootLayout);
        webView = viewHolder.webView;
        if(webView == null) {
            Logger.logError("base_onAdShow", "webView is null, fail to render");
            closeWithReport();
            return;
        }

        if(viewHolder.backButton != null) {
            viewHolder.backButton.setOnClickListener(v -> {
                // Back first walks through the page history and closes the activity only when
                // there is no earlier page left.
                if(webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeWithReport();
                }
            });
        }

        if(viewHolder.closeButton != null)
            viewHolder.closeButton.setOnClickListener(v -> closeWithReport());


        // These interfaces can be injected by older WebView implementations; removing them keeps
        // page scripts from reaching them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        if(closeAccess == 0) {
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
        }
        //未关闭缓存开关时不使用网页缓存
        if(closeCache == 0) webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //设置为使用webview推荐的窗口
        webSettings.setUseWideViewPort(true);
        //设置自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // 兼容http和https
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // 获取屏幕密度密度
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Only the three classic densities pick a default zoom: 240 gives FAR, 160 gives MEDIUM
        // and 120 gives CLOSE. Any other density, for example 480, keeps the WebView default.
        if(densityDpi == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if(densityDpi == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if(densityDpi == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }

        //设置下载模块和结果
        downloadListener = new YTDownloadListener(
                (status, progress) -> {
                    Logger.logDebug("base_onAdShow", "download status: " + status + ", process: " + progress);
                    if (adInfo != null) {
                        // The int passed to onProcess is forwarded as the progress argument, and
                        // both byte counts are fixed at 0.
                        adInfo.baseAd.onDownloadStatusChanged(status, progress, 0L, 0L);
                    }
                });
        webView.setDownloadListener(downloadListener);

        // 设置chromeClient
        chromeClient = new ConfirmChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        //设置webViewClient
        webViewClient = new AllianceWebViewClient(this, replaceCode, tagCode, adInfo, result -> {
            // The result is cast to Boolean, so the client must pass back a non-null Boolean here.
            canReport = (Boolean) result;
        });
        webView.setWebViewClient(webViewClient);

        //打开
        if(!ApkNameResolver.areAllNonEmpty(tagCode) || replaceCode != 0) {
            webView.loadUrl(url);
        } else {
            Map<String, String> urlExtraHeaders = new HashMap<>();
            // The header value is tagCode passed through CryptoUtils.encodeURL, and it is sent
            // only with this first request.
            urlExtraHeaders.put("X-Requested-With", CryptoUtils.encodeURL(tagCode));

            webView.loadUrl(url, urlExtraHeaders);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // started keeps the landing-page success record to at most one per activity instance, even
        // though onStart runs again after each return from the background.
        if(adInfo != null && !started) {
            WebViewLifeCycle cycle = WebViewLifeCycle.START;
            if(adInfo.baseAd != null) {
                BaseAd adData = adInfo.baseAd;
                if(cycle == WebViewLifeCycle.START) {
                    // 上报落地页打开成功
                    SDKLogRecord record = new SDKLogRecord(SDKLogStage.YTAdAdLandingPageSuccessStage,
                            adData.adRequestId, adData.buildAdParams(), adData.buildExtraParams(), null);
                    SDKLogReporter.getInstance().push(record);
                }
            }
            started = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从后台返回时标记为已恢复
        if(stopped) {
            resumed = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same check as closeWithReport and onBackPressed, so the flag is set whichever
        // way the activity ends; each of the three only ever sets it to true.
        if(resumed && canReport) {
            //能报告时判断为有曝光
            BaseAd.adDisplayed = true;
        }
        super.onDestroy();
    }

    /**
     * Used by both on-screen buttons and by the failed-render path; the system back key goes
     * through onBackPressed instead and sends no broadcast.
     */
    private void closeWithReport() {
        if(resumed && canReport) {
            //能报告时判断为有曝光
            BaseAd.adDisplayed = true;
        }
        // Sent before finish() so that listeners learn the page was closed from inside the
        // activity.
        BroadcastRegistrar.sendBroadcast("SA_TARGET_YT_WEB_ACTIVITY_FINISHED");
        finish();
    }

    @Override
    public void onBackPressed() {
        if(resumed && canReport) {
            //能报告时判断为有曝光
            BaseAd.adDisplayed = true;
        }
        super.onBackPressed();
    }




}
