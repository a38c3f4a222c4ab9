/*
 * A full-screen video-stream ad that the app embeds itself. render draws the template into a frame
 * sized from the scene or the screen, and the app adds getAdView to its own layout. The
 * constructor sets this class as both of BaseAd's listeners, so template events come back through
 * AdActionListener and AdEventListener. The first exposure moves WILL_SHOW to SHOWING and starts
 * the video, hide and resume pause and restart it, and video events are translated for the app's
 * VideoListener. A material error is only remembered, and it surfaces at the next render.
 */
package com.seldenix.ssp.ad.core.impl;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.api.n.SADrawAd;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.core.base.AdActionListener;
import com.seldenix.ssp.ad.core.base.AdEventListener;
import com.seldenix.ssp.ad.core.base.AdViewBinder;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.AdStatus;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.utils.ListUtils;
import com.seldenix.ssp.ad.utils.Logger;
import com.raldador.templatesdk.re.layout.DpUtils;

/**
 * Draw（全屏视频流）广告实现类：渲染template_draw，交给应用展示；视频只在广告展示中播放
 *
 * @see BaseAdImpl
 */
public final class DrawAdImpl extends BaseAdImpl implements SADrawAd, AdActionListener, AdEventListener {
    private static final String TAG = "DrawAd";

    private SADrawAd.InteractionListener interactionListener;
    private SADrawAd.VideoListener videoListener;
    /** 应用拿到的广告视图，包着模板根视图 */
    private FrameLayout adView;
    /** 素材加载失败标志 */
    private boolean materialFailed = false;

    public DrawAdImpl(BaseAd adData, SAScene scene) {
        super(adData, scene);
        adData.lifecycleListener = this;
        adData.adEventListener = this;
    }

    @Override
    public void setDrawAdInteractionListener(SADrawAd.InteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void setDrawAdVideoListener(SADrawAd.VideoListener listener) {
        this.videoListener = listener;
    }

    /**
     * Renders the template at the scene's express size; a side the scene leaves at 0 takes the
     * screen's, since a draw ad fills the screen.
     */
    @Override
    public void render() {
        Logger.logInfo(TAG, "render");
        // The show is reported first, so a render that then fails still leaves a show record
        // followed by a show failure.
        baseAd.reportShow();
        if (materialFailed) {
            onRenderFailure(SDKConstants.ERROR_LOAD_MATERIAL, "素材加载失败");
            return;
        }
        Context context = SDKApplicationUtils.getInstance().getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each side is chosen on its own: a scene width of 0 takes the screen width converted to
        // dp, while a positive scene height is kept as given.
        int widthDp = scene.getExpressViewWidth() > 0 ? scene.getExpressViewWidth() : DpUtils.pxToDp(context, metrics.widthPixels);
        int heightDp = scene.getExpressViewHeight() > 0 ? scene.getExpressViewHeight() : DpUtils.pxToDp(context, metrics.heightPixels);
        adView = renderInFrame(context, widthDp, heightDp);
        if (adView == null) {
            // Uses the same 8194 that waitForMaterialThenShow sends for a missing view.
            onRenderFailure(8194, "渲染失败。");
            return;
        }
        if (interactionListener != null) {
            interactionListener.onAdRenderSuccess();
        }
    }

    /**
     * Both failure paths report to BaseAd before telling the app, and they reach the app as
     * onAdRenderFailure, not as a show failure.
     */
    private void onRenderFailure(int code, String msg) {
        baseAd.reportShowFailure(code, msg);
        if (interactionListener != null) {
            interactionListener.onAdRenderFailure(code, msg);
        }
    }

    /**
     * null until render() has succeeded.
     */
    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void destroy() {
        AdViewBinder.destroyHolder(viewHolder);
        baseAd.destroy();
    }

    // ---- 展示与点击 ----

    /**
     * 曝光：WILL_SHOW到SHOWING时回调一次，并开始播放视频
     */
    @Override
    public void onAdShown() {
        // Any later exposure finds SHOWING and does nothing, so onAdShow reaches the app once.
        if (baseAd.status == AdStatus.WILL_SHOW) {
            baseAd.status = AdStatus.SHOWING;
            if (interactionListener != null) {
                interactionListener.onAdShow();
            }
            // The video is not started while the ad is not showing (AdViewBinder.loadMedia), so it
            // starts here when it arrived before the exposure.
            AdViewBinder.resumeVideo(viewHolder);
        }
    }

    @Override
    public void onAdResume() {
        AdViewBinder.resumeVideo(viewHolder);
    }

    /**
     * Pause and resume follow the template's hide and resume events, with no status check.
     */
    @Override
    public void onAdHide() {
        AdViewBinder.pauseVideo(viewHolder);
    }

    @Override
    public void onAdClicked() {
        // The interaction prompt has done its job once the ad is clicked.
        AdViewBinder.hideInteraction(viewHolder);
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    @Override
    public void onPlayEnd() {
        resumeSetup();
    }

    @Override
    public void onShowError(int code, String msg) {
        // The draw listener has no show failure callback; the failure is only reported.
        baseAd.reportShowFailure(code, msg);
    }

    @Override
    public void onMaterialError(int code, String msg) {
        // Only recorded; the next render() fails with 8198.
        materialFailed = true;
    }

    // ---- 视频 ----

    @Override
    public void onAdReady() {
        if (videoListener != null) {
            videoListener.onVideoLoad();
        }
    }

    @Override
    public void onVideoPrepared() {
        // Without an image the blurred background comes from the video's first frame.
        if (ListUtils.isEmpty(baseAd.adData.getMaterial().getImgurl())) {
            AdViewBinder.setBlurFrameBackground(viewHolder);
        }
        // onVideoLoad is sent from both onAdReady and onVideoPrepared, so the app can get it twice
        // for one video.
        if (videoListener != null) {
            videoListener.onVideoLoad();
        }
    }

    @Override
    public void onVideoPlaying() {
        if (videoListener != null) {
            videoListener.onVideoStart();
        }
    }

    @Override
    public void onVideoPaused() {
        if (videoListener != null) {
            videoListener.onVideoPause();
        }
    }

    @Override
    public void onVideoEnd() {
        if (videoListener != null) {
            videoListener.onVideoEnd();
        }
    }

    @Override
    public void onVideoError(int code) {
        if (videoListener != null) {
            // Only the code is passed through; the message is always the fixed video failure text.
            videoListener.onVideoError(code, "视频播放失败");
        }
    }

    /**
     * The total is the controller's duration, 0 until the video has been prepared.
     */
    @Override
    public void onAdPlayTime(int timeMs) {
        // Nothing is sent before render, or when the template has no video view.
        if (videoListener == null || viewHolder == null || viewHolder.getVideoView() == null) {
            return;
        }
        videoListener.onVideoProgressChange(timeMs, viewHolder.getVideoView().getVideoController().getDuration());
    }

    /**
     * These AdEventListener callbacks have no use in the draw ad.
     */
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

    @Override
    public void onBackPressed() {
    }
}
