/*
 * Wraps one ad from an SdkPlatformConfig: the constructor turns the server's numeric fields into
 * enums and flags, beginDownloadCache prefetches the image and video materials, and resumeSetup
 * carries out the click action. Template callbacks arrive through the three TemplateCallbacks
 * interfaces. Each pushes an SDKLogRecord, fires monitor URLs through track, or both, then passes
 * the event on to lifecycleListener and adEventListener when those are set. Status steers the
 * flow: onFocus reports exposure while it is WILL_SHOW and a resume otherwise, and destroy sets
 * DESTROYED, after which clicks are dropped. videoQuartile makes the video start and quartile
 * reports happen once per play-through.
 */
package com.seldenix.ssp.ad.core.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.core.base.type.AdAppDownloadType;
import com.seldenix.ssp.ad.core.base.type.AdLdpType;
import com.seldenix.ssp.ad.core.base.type.AdStatus;
import com.seldenix.ssp.ad.core.base.type.AdType;
import com.seldenix.ssp.ad.core.base.type.DownloadStatus;
import com.seldenix.ssp.ad.core.base.type.InteractionType;
import com.seldenix.ssp.ad.core.features.FeatureManager;
import com.seldenix.ssp.ad.core.impl.SDKConstants;
import com.seldenix.ssp.ad.core.impl.SdkPlatformConfig;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.monitor.AdMonitorEnum;
import com.seldenix.ssp.ad.core.monitor.MonitorMacros;
import com.seldenix.ssp.ad.core.monitor.MonitorReporter;
import com.seldenix.ssp.ad.core.monitor.MonitorUrlTask;
import com.seldenix.ssp.ad.core.template.TemplateCallbacks;
import com.seldenix.ssp.ad.core.webview.WebViewActivity;
import com.seldenix.ssp.ad.download.DownloadManager;
import com.seldenix.ssp.ad.download.HttpRequester;
import com.seldenix.ssp.ad.file.ApkInstaller;
import com.seldenix.ssp.ad.file.VideoLoader;
import com.seldenix.ssp.ad.image2.ImageLoader;
import com.seldenix.ssp.ad.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * One ad from the ad server and everything reported about it. The template it is shown in
 * reports its events here; BaseAd logs and tracks them, then tells the ad object through
 * lifecycleListener and adEventListener.
 */
public class BaseAd implements TemplateCallbacks.ActionListener, TemplateCallbacks.ShowEventListener,
        TemplateCallbacks.VideoEventListener {
    private static final String TAG = "BaseAd";

    /** 从落地页打开的应用返回时置为true */
    public static boolean adDisplayed = false;

    public final SAAllianceAdData adData;
    public final AdType adType;
    public final String adRequestId;
    public final String posId;
    public final String platform;
    /**
     * Shared by every track call; onFocus adds the ad_begin_show_time macro to it just before
     * tracking PA.
     */
    public final MonitorMacros monitorUrls;
    /**
     * Null when the server ldptype is neither 1 nor 2, e.g. 0; resumeSetup then skips both the app
     * and the deep-link handling and goes to the landing page.
     */
    public final AdLdpType ldpType;
    public final InteractionType interactionType;
    public final AdAppDownloadType appDownloadType;
    public final boolean downloadEnabled;
    /**
     * Only a server value of exactly 1 counts as true; 0, 2 or -1 all give false.
     */
    public final boolean hasJumpCd;
    public final int deepLinkCd;
    public final int jumpDelay;
    public final ClickState clickState = new ClickState();
    /**
     * volatile, so a status written on one thread is seen by callbacks running on another without
     * locking.
     */
    public volatile AdStatus status;
    public volatile DownloadStatus downloadStatus;
    public AdActionListener lifecycleListener;
    public AdEventListener adEventListener;
    public boolean videoMuted = true;
    /** Whether the scene that loaded this ad allows its shake (SAScene.setEnableShake). */
    public boolean enableShake = true;
    /**
     * Video progress stage: 0 not yet playing, 1 started, and 2, 3 and 4 after the 25, 50 and 75
     * percent reports; onFinish resets it to 0.
     */
    private int videoQuartile = 0;

    public BaseAd(SdkPlatformConfig config, AdType adType, String posId) {
        this.adData = config.ad;
        this.platform = config.platform;
        this.adType = adType;
        this.posId = posId;
        this.adRequestId = adData.getRequestid();
        this.monitorUrls = new MonitorMacros(adData.monitor);
        this.ldpType = adData.ldptype == 1 ? AdLdpType.DEEP_LINK : adData.ldptype == 2 ? AdLdpType.APP_DOWNLOAD : null;
        InteractionType[] interactions = InteractionType.values();
        // The server number is clamped into the enum's index range instead of failing: 1 gives
        // SHAKE_NORMAL, 7 gives SHAKE_STYLE2 and -3 gives CLICK.
        this.interactionType = interactions[Math.max(0, Math.min(adData.interactionType, interactions.length - 1))];
        AdAppDownloadType[] downloadTypes = AdAppDownloadType.values();
        // The download type uses the same clamp: 0 gives DOWNLOAD_FINISH, and any value of 3 or
        // more gives DOWNLOAD_INSTALL_FINISH.
        this.appDownloadType = downloadTypes[Math.max(0, Math.min(adData.downloadType, downloadTypes.length - 1))];
        this.downloadEnabled = ldpType == AdLdpType.APP_DOWNLOAD;
        this.hasJumpCd = adData.hasJumpCd == 1;
        this.deepLinkCd = adData.deepLinkCd;
        this.jumpDelay = adData.jumpDelay;
    }

    /**
     * 日志公共参数，可修改的新副本
     */
    public Map<String, String> buildAdParams() {
        Map<String, String> params = new HashMap<>();
        params.put("posid", posId);
        params.put("adtype", adType.getScene());
        params.put("price", adData.getPrice());
        return params;
    }

    /**
     * 日志扩展参数，可修改的新副本
     */
    public Map<String, String> buildExtraParams() {
        Map<String, String> extra = new HashMap<>();
        extra.put("styleId", adData.getStyleId());
        extra.put("platform", platform);
        return extra;
    }

    /**
     * Each record gets fresh copies of both common maps; valueExtra may be null when a stage has
     * no extra values.
     */
    private void log(SDKLogStage stage, Map<String, ?> valueExtra) {
        SDKLogReporter.getInstance().push(new SDKLogRecord(stage, adRequestId, buildAdParams(), buildExtraParams(), valueExtra));
    }

    public final void track(AdMonitorEnum type) {
        MonitorReporter.getInstance().report(type, monitorUrls, null,
                new MonitorUrlTask.TrackInfo(adRequestId, buildAdParams(), buildExtraParams()));
    }

    public void reportShow() {
        log(SDKLogStage.YTAdAdShowAdStage, null);
    }

    public void reportShowFailure(int code, String msg) {
        Map<String, Object> valueExtra = new HashMap<>();
        valueExtra.put("sdkecode", code);
        valueExtra.put("errmsg", msg);
        log(SDKLogStage.YTAdAdShowAdFailureStage, valueExtra);
    }

    public void reportClosed() {
        log(SDKLogStage.YTAdAdCloseAdStage, null);
    }

    public void reportRewardEffective(HashMap<String, Object> params) {
        // Unlike log, the caller's params take the place of buildExtraParams, so styleId and
        // platform are sent only if params holds them.
        SDKLogReporter.getInstance().push(new SDKLogRecord(SDKLogStage.YTAdAdRewardEffectiveStage, adRequestId, buildAdParams(), params, null));
    }

    public void reportServerRewardRequest() {
        log(SDKLogStage.YTAdAdServerRewardRequestStage, null);
    }

    /**
     * 竞价结果：胜出上报nurl，失败上报lurl
     */
    public void reportBidding(boolean win, Map<String, Object> extra) {
        // extra replaces buildExtraParams, as in reportRewardEffective; a win fires the NURL
        // monitor URLs and a loss the LURL ones.
        SDKLogReporter.getInstance().push(new SDKLogRecord(win ? SDKLogStage.YTAdAdBiddingSuccessStage : SDKLogStage.YTAdAdBiddingFailureStage,
                adRequestId, buildAdParams(), extra, null));
        track(win ? AdMonitorEnum.NURL : AdMonitorEnum.LURL);
    }

    public String getDeepLinkUrl() {
        return adData.deeplink;
    }

    public String getDownloadUrl() {
        return adData.downloadUrl;
    }

    /**
     * 有图片或视频素材时，展示前先下载
     */
    public boolean isNeedCache() {
        Material material = adData.getMaterial();
        // A video URL alone, or a non-empty image list alone, is enough; a null material, or an
        // empty list with no video, gives false.
        return material != null && (!TextUtils.isEmpty(material.getVideourl())
                || (material.getImgurl() != null && !material.getImgurl().isEmpty()));
    }

    /**
     * 素材由第三方平台SDK自行加载的广告，本SDK不含此类平台
     */
    public boolean isTecent() {
        return false;
    }

    /**
     * Downloads the images and the video into the caches, then answers once: success when every
     * material arrived, failure at the first that did not.
     */
    public void beginDownloadCache(SdkPlatformConfig[] configs, DownloadCallback callback, boolean muted) {
        this.videoMuted = muted;
        // Expects getMaterial to be non-null, the condition isNeedCache checks before it returns
        // true.
        Material material = adData.getMaterial();
        List<String> urls = new ArrayList<>();
        if (material.getImgurl() != null) {
            urls.addAll(material.getImgurl());
        }
        boolean hasVideo = !TextUtils.isEmpty(material.getVideourl());
        // The count is one per image plus one for the video: two images and a video start it at 3,
        // and the third success brings it to 0. With no materials it starts at 0, no loader runs
        // and callback is never called.
        final AtomicInteger remaining = new AtomicInteger(urls.size() + (hasVideo ? 1 : 0));
        final long begin = System.currentTimeMillis();
        log(SDKLogStage.YTAdAdLoadMaterialStage, null);
        DownloadCallback each = new DownloadCallback() {
            @Override
            public void onSuccess(Object result) {
                // Only the success that makes the count exactly 0 answers; after a failure the
                // count is -1, so later successes go to -2 and lower and stay silent.
                if (remaining.decrementAndGet() == 0) {
                    SDKLogRecord record = new SDKLogRecord(SDKLogStage.YTAdAdLoadMaterialSuccessStage, adRequestId, buildAdParams(), buildExtraParams(), null);
                    record.setDisplayTime(System.currentTimeMillis() - begin);
                    SDKLogReporter.getInstance().push(record);
                    callback.onSuccess(BaseAd.this);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // getAndSet(-1) lets only the first failure report and also shuts out the success
                // path; if every load had already succeeded, the old value is 0 and the failure is
                // ignored.
                if (remaining.getAndSet(-1) > 0) {
                    Logger.logError(TAG, "素材加载失败: " + code + ", " + msg);
                    Map<String, Object> valueExtra = new HashMap<>();
                    valueExtra.put("sdkecode", code);
                    valueExtra.put("errmsg", msg);
                    log(SDKLogStage.YTAdAdLoadMaterialFailureStage, valueExtra);
                    // The caller always sees ERROR_LOAD_MATERIAL; the loader's own code and
                    // message go only to the log.
                    callback.onFailure(SDKConstants.ERROR_LOAD_MATERIAL, "素材加载失败");
                }
            }
        };
        for (String url : urls) {
            ImageLoader.getInstance().loadImageFromNet(url, each);
        }
        if (hasVideo) {
            VideoLoader.getInstance().loadVideo(material.getVideourl(), each);
        }
    }

    /**
     * 执行广告的点击动作：打开应用，安装或下载应用，打开deeplink或落地页
     */
    public void resumeSetup() {
        Context context = SDKApplicationUtils.getInstance().getContext();
        Material material = adData.getMaterial();
        String packageName = material == null ? null : material.getPackagename();
        // For download ads this branch always returns, so the landing page is never opened for
        // them.
        if (ldpType == AdLdpType.APP_DOWNLOAD) {
            // With the app installed, the deep link is tried first and the package is launched
            // only if that fails; onDeepLinkOpened fires in either case, from openDeepLink itself
            // on the first path.
            if (ApkInstaller.isAppAvailable(packageName, getDeepLinkUrl())) {
                if (!openDeepLink(context) && ApkInstaller.getInstance().launchApp(packageName)) {
                    notifyLifecycle(listener -> listener.onDeepLinkOpened());
                }
            } else if (DownloadManager.isAvailable(getDownloadUrl())) {
                onDownloadStatusChanged(DownloadStatus.INSTALL, -1, 0, 0);
                ApkInstaller.getInstance().installCachedApk(getDownloadUrl());
            } else {
                // If the app is neither installed nor downloaded, the app info page opens, which
                // counts as leaving the ad.
                AppInfoActivity.start(context, this);
                notifyLifecycle(AdActionListener::onAdLeave);
            }
            return;
        }
        // A failed deep link falls through to the landing page; a null ldpType goes there
        // directly.
        if (ldpType == AdLdpType.DEEP_LINK && openDeepLink(context)) {
            return;
        }
        if (!TextUtils.isEmpty(adData.ldp)) {
            openLandingPage(context, adData.ldp);
            notifyLifecycle(AdActionListener::onAdLeave);
        }
    }

    /**
     * 打开落地页，带上广告的请求id，落地页据此找到广告上报
     */
    private void openLandingPage(Context context, String url) {
        // Also used for the permission, intro and privacy pages from onSixElements; the extra keys
        // must match what WebViewActivity reads.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("adn_sdk_webView_url", url);
        intent.putExtra("adn_sdk_webView_closeAccess", adData.getWebViewCloseAccess());
        intent.putExtra("adn_sdk_webView_closeCache", adData.getWebViewCloseCache());
        intent.putExtra("adn_sdk_webView_replaceCode", adData.getWebViewReplaceTagCode());
        intent.putExtra("adn_sdk_webView_tagCode", adData.getTagCode());
        intent.putExtra("initiator_ad_request_id", adRequestId);
        // Needed because the context comes from SDKApplicationUtils and need not be an activity;
        // starting an activity from a non-activity context without this flag fails on Android.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean openDeepLink(Context context) {
        String deepLink = getDeepLinkUrl();
        // An empty link or a null context returns false without logging a failure, so resumeSetup
        // falls through silently.
        if (TextUtils.isEmpty(deepLink) || context == null) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity checks for a handler first, so a link that no installed app handles
            // is reported as a failure rather than thrown.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                log(SDKLogStage.YTAdAdDeeplinkSuccessStage, null);
                track(AdMonitorEnum.LE_DP_FINISH);
                notifyLifecycle(AdActionListener::onDeepLinkOpened);
                return true;
            }
        } catch (Exception e) {
            Logger.logException(TAG, "openDeepLink: ", e);
        }
        // Reached when no app handles the link or starting it threw; both cases are logged and
        // tracked as a deep-link failure.
        log(SDKLogStage.YTAdAdDeeplinkFailureStage, null);
        track(AdMonitorEnum.LE_DP_FAIL);
        return false;
    }

    private void notifyLifecycle(Consumer<AdActionListener> call) {
        if (lifecycleListener != null) {
            call.accept(lifecycleListener);
        }
    }

    public void downloadApkFile(DownloadCallback callback, HttpRequester.ProgressListener progressListener) {
        DownloadManager.getInstance().download(getDownloadUrl(), callback, progressListener);
    }

    public void onDownloadStatusChanged(DownloadStatus status, int progress, long current, long total) {
        // Repeats of the same status are dropped, except DOING, which carries progress. For
        // example, START then START logs and tracks once, while DOING at 10 and then 20 percent
        // both reach adEventListener.
        if (status != DownloadStatus.DOING && status == downloadStatus) {
            return;
        }
        downloadStatus = status;
        // DOING falls to default and is only forwarded; CANCEL is logged but has no monitor URL to
        // track.
        switch (status) {
            case START:
                log(SDKLogStage.YTAdAdDownloadStartStage, null);
                track(AdMonitorEnum.LE_DOWN_START);
                break;
            case PAUSE:
                log(SDKLogStage.YTAdAdDownloadPauseStage, null);
                track(AdMonitorEnum.LE_PAUSE);
                break;
            case CANCEL:
                log(SDKLogStage.YTAdAdDownloadAbandonStage, null);
                break;
            case FINISH:
                log(SDKLogStage.YTAdAdDownloadFinishStage, null);
                track(AdMonitorEnum.LE_DOWN_FINISH);
                break;
            case INSTALL:
                log(SDKLogStage.YTAdAdDownloadStartInstallStage, null);
                track(AdMonitorEnum.LE_INSTALL_START);
                break;
            case INSTALL_FINISH:
                log(SDKLogStage.YTAdAdDownloadInstallFinishStage, null);
                track(AdMonitorEnum.LE_INSTALL_COMP);
                break;
            default:
                break;
        }
        if (adEventListener != null) {
            adEventListener.onDownloadStatusChanged(status, progress, current, total);
        }
    }

    public void destroy() {
        status = AdStatus.DESTROYED;
        // Only non-CLICK ads start sensors in startShake, so only they stop them; stopSensors acts
        // on the shared FeatureManager.
        if (interactionType != InteractionType.CLICK) {
            FeatureManager.getInstance().stopSensors();
        }
    }

    /**
     * 摇一摇广告展示期间监听传感器，摇动即视为点击
     */
    private void startShake() {
        // Runs from onFocus at exposure; CLICK ads, ads without shake thresholds, and scenes that
        // disabled shake never start sensors.
        if (interactionType == InteractionType.CLICK || adData.shake == null || !enableShake) {
            return;
        }
        // A detected shake becomes a click: its string values are copied into a Bundle and passed
        // to onClick with action shake and two (0,0) points, so it is logged, tracked and reported
        // like a tap.
        FeatureManager.getInstance().start(SDKApplicationUtils.getInstance().getContext(), adData.shake, values -> {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            onClick("shake", new Point(), new Point(), bundle);
        });
        FeatureManager.getInstance().registerSensors();
    }

    // ---- 模板事件 ----

    @Override
    public void onClick(String action, Point downPoint, Point upPoint, Bundle bundle) {
        // Reports whose touchType is touch_down are dropped; a null bundle, or any other
        // touchType, counts as a click.
        if (bundle != null && "touch_down".equals(bundle.getString("touchType"))) {
            return;
        }
        if (status == AdStatus.DESTROYED) {
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("action", action);
        // Both points must be non-null; a press at x 12, y 40 is logged as 12,40.
        extra.put("down", downPoint.x + "," + downPoint.y);
        extra.put("up", upPoint.x + "," + upPoint.y);
        SDKLogReporter.getInstance().push(new SDKLogRecord(SDKLogStage.YTAdAdClickAdStage, adRequestId, buildAdParams(), extra, null));
        track(AdMonitorEnum.CA);
        notifyLifecycle(AdActionListener::onAdClicked);
        notifyLifecycle(AdActionListener::onPlayEnd);
    }

    @Override
    public void onClose(Bundle bundle) {
        notifyLifecycle(AdActionListener::onCloseRequested);
    }

    @Override
    public void onSkip(Bundle bundle) {
        notifyLifecycle(AdActionListener::onAdSkip);
    }

    @Override
    public void onSixElements(String elements) {
        Material material = adData.getMaterial();
        if (material == null || elements == null) {
            return;
        }
        // Only permission, foundation and privacy are known, and foundation opens the app intro;
        // any other name, or a null URL for a known one, opens nothing.
        String url = "permission".equals(elements) ? material.getPermissionUrl()
                : "foundation".equals(elements) ? material.getAppIntro()
                : "privacy".equals(elements) ? material.getPrivacyUrl() : null;
        if (url != null) {
            openLandingPage(SDKApplicationUtils.getInstance().getContext(), url);
        }
    }

    @Override
    public void onMute(boolean isMute) {
        videoMuted = isMute;
        track(isMute ? AdMonitorEnum.LE_VIDEO_MUTE : AdMonitorEnum.LE_VIDEO_UNMUTE);
    }

    @Override
    public void onReplay() {
        track(AdMonitorEnum.LE_REPLAY);
    }

    /**
     * The template got focus: the first time it is the ad's exposure, later it is a return.
     */
    @Override
    public void onFocus(Bundle bundle) {
        // Exposure is chosen by status alone; whatever code moves status off WILL_SHOW decides
        // when a later focus counts as a resume.
        if (status == AdStatus.WILL_SHOW) {
            // The macro is stored before PA is tracked, so the exposure report already has it.
            monitorUrls.putMacro("ad_begin_show_time", String.valueOf(System.currentTimeMillis()));
            log(SDKLogStage.YTAdAdShowAdSuccessStage, null);
            track(AdMonitorEnum.PA);
            startShake();
            notifyLifecycle(AdActionListener::onAdShown);
            if (adEventListener != null) {
                adEventListener.onAdShow();
                // bundle must be non-null here; a missing width or height key reads as 0.
                adEventListener.onAdSizeChange(bundle.getInt("width"), bundle.getInt("height"));
            }
        } else {
            notifyLifecycle(AdActionListener::onAdResume);
        }
    }

    @Override
    public void onHidden() {
        notifyLifecycle(AdActionListener::onAdHide);
    }

    @Override
    public void onVisibleRatio(float v) {
    }

    @Override
    public void onShowTime(long timeMs, Bundle bundle) {
        notifyLifecycle(listener -> listener.onPlayProgress(timeMs));
    }

    @Override
    public void onReady(Bundle bundle) {
        track(AdMonitorEnum.LE_READY);
        if (adEventListener != null) {
            adEventListener.onVideoPrepared();
        }
    }

    @Override
    public void onFinish() {
        log(SDKLogStage.YTAdAdVideoFinishStage, null);
        track(AdMonitorEnum.LE_VIDEO_FINISH);
        // Resetting to 0 lets a replay report the start and the quartiles again.
        videoQuartile = 0;
        if (adEventListener != null) {
            adEventListener.onVideoEnd();
        }
    }

    @Override
    public void onPlaying() {
        // The first onPlaying after a reset logs and tracks the start; later ones, such as after a
        // pause, are only forwarded.
        if (videoQuartile == 0) {
            videoQuartile = 1;
            log(SDKLogStage.YTAdAdVideoStartStage, null);
            track(AdMonitorEnum.LE_VIDEO_START);
        }
        if (adEventListener != null) {
            adEventListener.onVideoPlaying();
        }
    }

    @Override
    public void onPause() {
        log(SDKLogStage.YTAdAdVideoPauseStage, null);
        if (adEventListener != null) {
            adEventListener.onVideoPaused();
        }
    }

    /**
     * Reports each quartile once per play-through.
     */
    @Override
    public void onProgress(int percent) {
        // The else-if chain moves one step per call: a jump from 10 to 80 percent reports only the
        // 25 percent mark, then 50 and 75 on the next two calls at or above those marks. Nothing
        // is reported before onPlaying sets the stage to 1.
        if (videoQuartile == 1 && percent >= 25) {
            videoQuartile = 2;
            log(SDKLogStage.YTAdAdVideoQuarterStage, null);
            track(AdMonitorEnum.LE_VIDEO_QUARTILE);
        } else if (videoQuartile == 2 && percent >= 50) {
            videoQuartile = 3;
            log(SDKLogStage.YTAdAdVideoHalfStage, null);
            track(AdMonitorEnum.LE_VIDEO_HALF);
        } else if (videoQuartile == 3 && percent >= 75) {
            videoQuartile = 4;
            log(SDKLogStage.YTAdAdVideoThreeQuartersStage, null);
            track(AdMonitorEnum.LE_VIDEO_THIRD_QUARTILE);
        }
    }

    @Override
    public void onPlayTime(int timeMs) {
        if (adEventListener != null) {
            adEventListener.onAdPlayTime(timeMs);
        }
    }

    @Override
    public void onError(int code) {
        // Errors are tracked but not logged, unlike the other video events.
        track(AdMonitorEnum.LE_VIDEO_ERROR);
        if (adEventListener != null) {
            adEventListener.onVideoError(code);
        }
    }

    @Override
    public void onVideoClick() {
        if (adEventListener != null) {
            adEventListener.onVideoClick();
        }
    }

    /**
     * 点击控制状态：本次展示内可点击的时长
     */
    public static final class ClickState {
        public long duration;

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
