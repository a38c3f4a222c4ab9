/*
 * An interstitial shown full screen. showInterstitialAdInActivity checks the render and material
 * state, then starts the ad activity through startAdActivity. waitForMaterialThenShow, when it is
 * called with the hosting activity, records that activity as hostActivity. A skip, the close
 * button and Back all run finishAd, which ends that activity, reports the close, destroys the ad
 * and tells the app. Show errors other than 8201 notify the ListenerRegistry, tell the app and
 * destroy the ad.
 */
package com.seldenix.ssp.ad.core.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.n.SAInterstitialAd;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.core.base.AdActionListener;
import com.seldenix.ssp.ad.core.base.AdEventListener;
import com.seldenix.ssp.ad.core.base.AdViewBinder;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.AdStatus;
import com.seldenix.ssp.ad.core.internal.SDKDeveloperLog;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.monitor.AdMonitorEnum;
import com.seldenix.ssp.ad.utils.ListenerRegistry;
import com.seldenix.ssp.ad.utils.Logger;

/**
 * 插屏广告实现类：在激励视频所用的全屏Activity中展示template_interstitial
 *
 * @see BaseAdImpl
 * @see RewardAd
 */
public final class InterstitialAdImpl extends BaseAdImpl implements SAInterstitialAd, AdActionListener, AdEventListener {
    private static final String TAG = "InterstitialAd";

    private SAInterstitialAd.InteractionListener interactionListener;
    /** 展示广告的Activity，关闭时结束它 */
    private Activity hostActivity;
    /** 素材加载失败标志 */
    private boolean materialFailed = false;

    public InterstitialAdImpl(BaseAd adData, SAScene scene) {
        super(adData, scene);
        adData.lifecycleListener = this;
        // Also an AdEventListener, so the ad activity hands Back to it.
        adData.adEventListener = this;
    }

    @Override
    public void setInterstitialAdInteractionListener(SAInterstitialAd.InteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Starts the full-screen ad activity, as the reward ad does; the activity renders the template
     * at its own size and shows it through waitForMaterialThenShow.
     */
    @Override
    public void showInterstitialAdInActivity(Activity activity) {
        Logger.logInfo(TAG, "showInterstitialAdInActivity");
        // The show is reported before any check, so every failure below follows a show record.
        baseAd.reportShow();
        // The checks run in order: a failed render, then a failed material, then no live activity.
        // Each one ends in onShowError.
        if (baseAd.status == AdStatus.RENDER_FAIL) {
            onShowError(8198, "渲染失败，请检查网络状态。");
            return;
        }
        if (materialFailed) {
            onShowError(SDKConstants.ERROR_LOAD_MATERIAL, "素材加载失败");
            return;
        }
        if (!startAdActivity(activity)) {
            onShowError(8198, "渲染失败，请检查Activity状态。");
            // Only the activity failure also goes to the developer log, together with the position
            // id.
            SDKDeveloperLog.noAvailableAdInfo(baseAd.adRequestId, scene.getPosId(), 8198, "渲染失败，请检查Activity状态。");
        }
    }

    @Override
    public void waitForMaterialThenShow(ViewGroup container, Activity activity) {
        super.waitForMaterialThenShow(container, activity);
        // Set even when the parent returned early for a missing view. A null activity leaves
        // nothing for finishAd to finish.
        this.hostActivity = activity;
    }

    /**
     * 关闭广告：结束Activity，上报关闭并销毁，最后通知应用
     */
    private void finishAd() {
        // The DESTROYED check lets finishAd run its steps once, since a skip, a close and Back can
        // each reach it.
        if (baseAd.status == AdStatus.DESTROYED) return;
        if (hostActivity != null) {
            // The activity is finished before the close is reported and the ad destroyed, and the
            // app hears onAdDismiss last.
            hostActivity.finish();
        }
        baseAd.reportClosed();
        destroy();
        if (interactionListener != null) {
            interactionListener.onAdDismiss();
        }
    }

    @Override
    public void destroy() {
        AdViewBinder.destroyHolder(viewHolder);
        baseAd.destroy();
    }

    // ---- 展示与点击 ----

    @Override
    public void onAdShown() {
        if (baseAd.status == AdStatus.WILL_SHOW) {
            baseAd.status = AdStatus.SHOWING;
            if (interactionListener != null) {
                interactionListener.onAdShow();
            }
        }
    }

    @Override
    public void onAdResume() {
        AdViewBinder.resumeVideo(viewHolder);
    }

    @Override
    public void onAdHide() {
        AdViewBinder.pauseVideo(viewHolder);
    }

    @Override
    public void onAdClicked() {
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    @Override
    public void onPlayEnd() {
        resumeSetup();
    }

    /**
     * 跳过：上报跳过，通知应用后关闭广告
     */
    @Override
    public void onAdSkip() {
        // The skip is logged and tracked before the app's onSkippedVideo, and finishAd then sends
        // onAdDismiss, so a skip gives the app both callbacks.
        SDKLogReporter.getInstance().push(new SDKLogRecord(SDKLogStage.YTAdAdSkipAdStage, baseAd.adRequestId, baseAd.buildAdParams(), baseAd.buildExtraParams(), null));
        baseAd.track(AdMonitorEnum.LE_VIDEO_SKIP);
        if (interactionListener != null) {
            interactionListener.onSkippedVideo();
        }
        finishAd();
    }

    @Override
    public void onCloseRequested() {
        finishAd();
    }

    @Override
    public void onBackPressed() {
        finishAd();
    }

    @Override
    public void onShowError(int code, String msg) {
        baseAd.reportShowFailure(code, msg);
        // Code 8201 is only logged, as for the reward ad; every other code closes the activity.
        if (code == 8201) {
            Logger.logError(TAG, "曝光后素材加载失败: " + code);
            return;
        }
        // ActivityDes goes to the registry's listeners before the app hears onAdError, and the ad
        // is destroyed after both.
        ListenerRegistry.getInstance().notifyListeners("ActivityDes");
        if (interactionListener != null) {
            interactionListener.onAdError(code, msg);
        }
        destroy();
    }

    @Override
    public void onMaterialError(int code, String msg) {
        // Only recorded; showInterstitialAdInActivity refuses to show once this is set.
        materialFailed = true;
    }

    // ---- AdEventListener：插屏只处理返回键 ----

    @Override
    public void onAdReady() {
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onVideoEnd() {
    }

    @Override
    public void onVideoPaused() {
    }

    @Override
    public void onVideoPlaying() {
    }

    @Override
    public void onVideoError(int code) {
    }

    @Override
    public void onAdSizeChange(int width, int height) {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClose() {
    }

    @Override
    public void onVideoClick() {
    }
}
