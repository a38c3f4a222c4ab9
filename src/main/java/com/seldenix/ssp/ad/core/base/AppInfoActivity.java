/*
 * Shows a translucent, full-screen app-information page for a download ad, rendered from a
 * template, whose call-to-action button drives the download, install and open flow. The ad data
 * comes from the launching intent, and the live ad session is looked up by the initiator request
 * id; that session's ad supplies the download and deep-link URLs and receives the status changes
 * this page reports. Template events are turned into actions by a dispatcher whose listener is
 * this activity, so clicks reach onClick, which checks install state first and download state
 * second. refreshCallToAction derives the button state from the same checks and runs after
 * creation, after a download succeeds, after an install broadcast and on the resume that follows a
 * hand-off to resumeSetup. The receivers registered at the end of onCreate are released in
 * onDestroy.
 */
package com.seldenix.ssp.ad.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.core.base.type.DownloadStatus;
import com.seldenix.ssp.ad.core.impl.AdRegistry;
import com.seldenix.ssp.ad.core.impl.BaseAdImpl;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.core.internal.SDKDeviceInfoManager;
import com.seldenix.ssp.ad.core.internal.SDKThreadDispatcher;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.services.BroadcastRegistrar;
import com.seldenix.ssp.ad.core.services.PackageInstallReceiver;
import com.seldenix.ssp.ad.core.template.TemplateAction;
import com.seldenix.ssp.ad.core.template.TemplateCallbacks;
import com.seldenix.ssp.ad.core.template.TemplateEventDispatcher;
import com.seldenix.ssp.ad.core.template.TemplateEventFactory;
import com.seldenix.ssp.ad.core.template.TemplateManager;
import com.seldenix.ssp.ad.core.webview.WebViewActivity;
import com.seldenix.ssp.ad.download.DownloadManager;
import com.seldenix.ssp.ad.file.ApkInstaller;
import com.raldador.templatesdk.ad.api.BaseAdViewHolder;
import com.raldador.templatesdk.ad.api.RenderSDK;
import com.raldador.templatesdk.ad.api.content.TextContent;
import com.raldador.templatesdk.re.layout.DpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AppInfoActivity extends Activity implements TemplateCallbacks.ActionListener {

    /**
     * Ad session found in AdRegistry by the initiator request id; it stays null when the intent
     * carries no non-empty id.
     */
    BaseAdImpl adSession;

    private BaseAdViewHolder adViewHolder;
    private SAAllianceAdData adData;
    /**
     * Both are copied from the session's ad in onCreate; downloadUrl keys every DownloadManager
     * query, and deepLinkUrl goes with the package name into each install check.
     */
    private String downloadUrl, deepLinkUrl;
    private final TemplateEventDispatcher actionDispatcher = new TemplateEventDispatcher();
    private ArrayList<String> installStartUrls;

    private String initiatorRequestId;
    /**
     * Set when a click hands an already downloaded APK to resumeSetup, so that the next onResume
     * refreshes the button once and then clears the flag.
     */
    private boolean resumeRefreshPending = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView below; the window gets a translucent black backdrop
        // behind the template.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#75000000")));
        FrameLayout frameLayout = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        setContentView(frameLayout);

        // Without an intent no ad data can be read, and the empty frame stays on screen.
        if (getIntent() == null) return;

        this.adData = getIntent().getParcelableExtra(
                "app_info_ad_data_copy");
        // The material holds the package name and element URLs that every later step reads, so the
        // page closes at once without it.
        if (this.adData == null || this.adData.getMaterial() == null) {
            finish();
            return;
        }

        this.installStartUrls = getIntent().getStringArrayListExtra(
                "app_info_install_start_urls");

        this.initiatorRequestId = getIntent().getStringExtra(
                "initiator_ad_request_id");
        // The registry lookup runs only for a non-empty id.
        if (ApkNameResolver.areAllNonEmpty(new String[]{initiatorRequestId})) {
            this.adSession = AdRegistry.getInstance().getAd(initiatorRequestId);
        }

        // Extra template parameters: with a session, the text-icon style template name resolved
        // for the ad's style id is passed under a fixed key.
        Map<String, String> renderParams = new HashMap<>();
        if (adSession != null) {
            renderParams.put("__ad_text_icon_style__", AdViewBinder.resolveTemplateName("ad_text_icon_style", adSession.baseAd.adData.getStyleId()));
        }

        String templateId;
        int renderWidth;
        int renderHeight;

        // Landscape uses style 1, sized to the whole screen converted from pixels to dp; portrait
        // uses style 0 at full screen width and a fixed height of 500.
        if (SDKApplicationUtils.isLandscape(this)) {
            templateId = "template_app_info_style_1";
            renderWidth = DpUtils.pxToDp(this, SDKDeviceInfoManager.getInstance().getDeviceInfoUtil().getScreenMetrics(this).widthPixels);
            renderHeight = DpUtils.pxToDp(this, SDKDeviceInfoManager.getInstance().getDeviceInfoUtil().getScreenMetrics(this).heightPixels);
        } else {
            templateId = "template_app_info_style_0";
            renderWidth = DpUtils.pxToDp(this, SDKDeviceInfoManager.getInstance().getDeviceInfoUtil().getScreenMetrics(this).widthPixels);
            renderHeight = 500;
        }

        // Any failure while loading or rendering the template is pushed to the SDK log with the
        // template id, and the page closes because there is no view to show.
        try {
            String template = TemplateManager.getInstance().loadTemplate(
                    "app_info", templateId,
                    adSession.baseAd.adData.getStyleId(), renderParams);
            this.adViewHolder = RenderSDK.getViewRenderer().render(
                    template, this, renderWidth, renderHeight, null);
        } catch (Exception e) {
            SDKLogRecord logRecord = SDKLogRecord.buildErrorRecord(e, "AppInfo", templateId);
            SDKLogReporter.getInstance().push(logRecord);
            finish();
            return;
        }

        frameLayout.addView(this.adViewHolder.getRootView());

        // Raw template events become TemplateAction objects and go through the dispatcher, whose
        // listener is this activity, so clicks land in onClick and the other callbacks.
        this.adViewHolder.setActionListener(true, this, 1,
                (eventType, targetId, params) -> {
                    TemplateAction action = TemplateEventFactory.createEvent(eventType, targetId, params);
                    this.actionDispatcher.dispatchEvent(action);
                });
        this.actionDispatcher.actionListener = this;

        // Binds the ad's content and media into the template and keeps its URLs; without a session
        // these steps are skipped and both URLs stay null.
        if (adSession != null) {
            BaseAd baseAd = adSession.baseAd;
            AdViewBinder.bindAd(this.adViewHolder, baseAd);
            AdViewBinder.loadMedia(this.adViewHolder, baseAd);
            this.downloadUrl = baseAd.getDownloadUrl();
            this.deepLinkUrl = baseAd.getDeepLinkUrl();
        }

        // Sets the button to match the current download and install state before the user taps it.
        refreshCallToAction();

        // Registered last, once adData and deepLinkUrl are set, because the broadcast callback
        // reads both.
        registerPackageInstallReceiver();
    }

    /**
     * 打开应用信息页：下载类广告的点击动作。context 不是 Activity 时以新任务启动
     */
    public static void start(Context context, BaseAd ad) {
        // The ad data travels as a parcelable extra, and the request id lets the new page find the
        // live session in AdRegistry.
        Intent intent = new Intent(context, AppInfoActivity.class);
        intent.putExtra("app_info_ad_data_copy", ad.adData);
        intent.putExtra("initiator_ad_request_id", ad.adRequestId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Both the system-level receiver and the registrar for its relayed action are kept so that
     * onDestroy can unregister them.
     */
    private PackageInstallReceiver packageInstallReceiver;
    private BroadcastRegistrar packageAddedRegistrar;

    /**
     * 安装完成：系统的 PACKAGE_ADDED 由 PackageInstallReceiver 转成 SA_TARGET_YT_PACKAGE_ADDED，本页收到后
     * 若广告的应用已安装则上报安装完成并刷新按钮。API 26 起清单里的接收器收不到 PACKAGE_ADDED，所以在页面存续期间动态注册。
     */
    private void registerPackageInstallReceiver() {
        // On the relayed action, install completion is reported and the button refreshed only when
        // this ad's package is available; otherwise the broadcast is ignored.
        this.packageAddedRegistrar = new BroadcastRegistrar(intent -> {
            ApkInstaller.getInstance();
            if (ApkInstaller.isAppAvailable(this.adData.getMaterial().getPackagename(), this.deepLinkUrl)) {
                this.adSession.baseAd.onDownloadStatusChanged(DownloadStatus.INSTALL_FINISH, -1, 0, 0);
                refreshCallToAction();
            }
        });
        this.packageAddedRegistrar.registerActions("SA_TARGET_YT_PACKAGE_ADDED");

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        this.packageInstallReceiver = new PackageInstallReceiver();
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED; older
        // versions lack that flag, so the two-argument form is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.packageInstallReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.packageInstallReceiver, filter);
        }
    }

    /**
     * Order matters: an active download wins and hands over to startDownloadProgress; otherwise a
     * downloaded APK shows an open or install label depending on whether the package is present,
     * and a missing APK changes the view only when the ad's status is PAUSE. Without a
     * call-to-action view nothing happens.
     */
    final void refreshCallToAction() {
        View callToAction = this.adViewHolder.getCallToActionView();
        if (callToAction == null) return;

        DownloadManager.getInstance();
        boolean apkAlreadyDownloaded = DownloadManager.isAvailable(this.downloadUrl);
        boolean isDownloading = DownloadManager.getInstance().isDownloading(this.downloadUrl);

        if (isDownloading) {
            startDownloadProgress();
            return;
        }

        if (apkAlreadyDownloaded) {
            // Only a TextContent button can take a new label; other view types keep what the
            // binder set.
            if (callToAction instanceof TextContent) {
                TextContent buttonContent = (TextContent) callToAction;
                ApkInstaller.getInstance();
                boolean isInstalled = ApkInstaller
                        .isAppAvailable(this.adData.getMaterial().getPackagename(), this.deepLinkUrl);
                buttonContent.update(isInstalled ? "打开" : "安装");
            }
        } else {
            // With no APK on disk, a paused download is drawn as paused with zero progress; any
            // other status leaves the button as bound.
            if (this.adSession.baseAd.downloadStatus == DownloadStatus.PAUSE) {
                AdViewBinder.updateDownloadStatus(this.adViewHolder, DownloadStatus.PAUSE, 0, 0);
            }
        }
    }

    /**
     * Every touchType except touch_down proceeds, so one tap acts once; the action name is not
     * checked. An installed app goes to resumeSetup. If not installed, an active download is
     * cancelled and shown as paused, a downloaded APK goes to resumeSetup with a refresh queued
     * for onResume, and otherwise START is reported and the download begins.
     */
    @Override public final void onClick(String action, Point downPoint, Point upPoint,
                                     Bundle extras) {
        Object touchType = extras.get("touchType");
        if (Objects.equals(touchType, "touch_down")) return;

        ApkInstaller.getInstance();
        boolean apkInstalled = ApkInstaller
                .isAppAvailable(this.adData.getMaterial().getPackagename(), this.deepLinkUrl);

        if (apkInstalled) {
            this.adSession.baseAd.resumeSetup();
            return;
        }

        DownloadManager.getInstance();
        boolean apkDownloaded = DownloadManager.isAvailable(this.downloadUrl);
        if (DownloadManager.getInstance().isDownloading(this.downloadUrl)) {
            // The pause is shown only from cancel's callback, and that work is posted to the UI
            // thread because it updates views.
            DownloadManager.getInstance().cancel(this.downloadUrl, () -> {
                SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
                    this.downloadPaused = true;
                    AdViewBinder.updateDownloadStatus(this.adViewHolder, DownloadStatus.PAUSE, 0, 0);
                    this.adSession.baseAd.onDownloadStatusChanged(DownloadStatus.PAUSE, -1, 0, 0);
                });
            });
        } else if (apkDownloaded) {
            this.resumeRefreshPending = true;
            this.adSession.baseAd.resumeSetup();
        } else {
            this.adSession.baseAd.onDownloadStatusChanged(DownloadStatus.START, -1, 0, 0);
            startDownloadProgress();
        }
    }

    @Override public final void onClose(Bundle extras) { finish(); }

    @Override public final void onMute(boolean isMuted) { }

    @Override public final void onReplay() { }

    @Override public final void onSkip(Bundle extras) { finish(); }

    /**
     * Maps permission, foundation and privacy to the material's permission URL, app intro and
     * privacy URL and opens it in WebViewActivity with the ad's web-view settings; an unknown
     * element or a null URL does nothing.
     */
    @Override public final void onSixElements(String elementType) {
        String url;
        Material material = this.adData.getMaterial();
        boolean handled = true;

        switch (elementType) {
            case "permission":
                url = material.getPermissionUrl();
                break;
            case "foundation":
                url = material.getAppIntro();
                break;
            case "privacy":
                url = material.getPrivacyUrl();
                break;
            default:
                handled = false;
                url = null;
        }

        if (handled && url != null) {
            Context ctx = SDKApplicationUtils.getInstance().getContext();
            Intent webViewIntent = new Intent(ctx, WebViewActivity.class);
            webViewIntent.putExtra("adn_sdk_webView_url", url);
            webViewIntent.putExtra("adn_sdk_webView_closeAccess", this.adData.getWebViewCloseAccess());
            webViewIntent.putExtra("adn_sdk_webView_closeCache", this.adData.getWebViewCloseCache());
            webViewIntent.putExtra("adn_sdk_webView_replaceCode", this.adData.getWebViewReplaceTagCode());
            webViewIntent.putExtra("adn_sdk_webView_tagCode", this.adData.getTagCode());
            webViewIntent.putExtra("initiator_ad_request_id", this.initiatorRequestId);
            // Started from this activity, so no new-task flag is needed even though the intent was
            // built on the application context.
            startActivity(webViewIntent);
        }
    }

    /**
     * Releases the template view and both receivers; the null checks cover an early finish in
     * onCreate before they were set.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (this.adViewHolder != null) this.adViewHolder.destroy();
        if (this.packageInstallReceiver != null) unregisterReceiver(this.packageInstallReceiver);
        if (this.packageAddedRegistrar != null) this.packageAddedRegistrar.unregister();
    }

    /**
     * Only the resume after an install hand-off refreshes the button; ordinary resumes leave it
     * unchanged.
     */
    @Override protected void onResume() {
        super.onResume();
        if (this.resumeRefreshPending) {
            refreshCallToAction();
            this.resumeRefreshPending = false;
        }
    }

    @Override protected void onPause() { super.onPause(); }

    private boolean downloadPaused;
    /**
     * Time of the last applied progress update, used by the 200 ms throttle.
     */
    private long lastProgressUpdateTime = 0L;

    /**
     * Needs a live session. Asks the session's ad to download its APK; on success the button is
     * refreshed on the UI thread and FINISH is reported, while failures are ignored and the button
     * stays as it was.
     */
    private void startDownloadProgress() {
        if (this.adSession == null || this.adSession.baseAd == null) return;

        BaseAd baseAd = this.adSession.baseAd;
        baseAd.downloadApkFile(new DownloadCallback() {
            @Override public void onFailure(int reason, String errorMessage) { }

            @Override public void onSuccess(Object result) {
                SDKThreadDispatcher.getInstance().runOnUiThread(() -> refreshCallToAction());
                if (AppInfoActivity.this.adSession != null) {
                    AppInfoActivity.this.adSession.baseAd.onDownloadStatusChanged(DownloadStatus.FINISH, -1, 0, 0);
                }
            }
        }, (downloadedBytes, totalBytes, percentage) -> {
            SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
                // Throttle progress updates to one per 200 ms, except for the final one
                long currentTime = System.currentTimeMillis();
                long elapsed = currentTime - AppInfoActivity.this.lastProgressUpdateTime;
                // Example: an update arriving 150 ms after the last applied one is dropped unless
                // downloadedBytes equals totalBytes; one arriving at 250 ms goes through.
                if (elapsed < 200 && downloadedBytes != totalBytes) return;

                adSession.baseAd.onDownloadStatusChanged(DownloadStatus.DOING, -1, downloadedBytes, totalBytes);
                AdViewBinder.updateDownloadStatus(AppInfoActivity.this.adViewHolder,
                        DownloadStatus.DOING, downloadedBytes, totalBytes);
                // Stored only when an update is applied, so dropped updates do not push the 200 ms
                // window forward.
                AppInfoActivity.this.lastProgressUpdateTime = currentTime;
            });
        });
    }
}
