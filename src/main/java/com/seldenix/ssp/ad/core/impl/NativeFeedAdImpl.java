/*
 * A native ad that the app draws with its own views. The app reads the material through the
 * getters, then calls registerInteractionView. That call wires clicks to BaseAd, places a video
 * player when the material has a video, and watches the container until it is on screen with a
 * size, then reports the exposure. This class is both of BaseAd's listeners, so results come back
 * through AdActionListener and AdEventListener and go on to the app's interaction, video and
 * download listeners. No template is rendered, so viewHolder stays null. The video runs on a
 * TVideoController made on first use, which feeds its states to BaseAd.
 */
package com.seldenix.ssp.ad.core.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.api.n.SANativeFeedAdData;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.core.base.AdActionListener;
import com.seldenix.ssp.ad.core.base.AdEventListener;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.AdLdpType;
import com.seldenix.ssp.ad.core.base.type.AdStatus;
import com.seldenix.ssp.ad.core.base.type.DownloadStatus;
import com.seldenix.ssp.ad.core.base.type.MaterialType;
import com.seldenix.ssp.ad.core.base.type.ReactionType;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.core.internal.SDKThreadDispatcher;
import com.seldenix.ssp.ad.file.VideoLoader;
import com.seldenix.ssp.ad.utils.Logger;
import com.raldador.templatesdk.re.video.TVideoController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 原生自渲染信息流广告实现类：应用用自己的视图展示素材，注册后点击与曝光由这里上报
 *
 * @see BaseAdImpl
 */
public final class NativeFeedAdImpl extends BaseAdImpl implements SANativeFeedAdData, AdActionListener, AdEventListener {
    private static final String TAG = "NativeFeedAd";

    private SANativeFeedAdData.InteractionListener interactionListener;
    private SANativeFeedAdData.VideoListener videoListener;
    private SANativeFeedAdData.DownloadListener appDownloadListener;
    /** 容器本身是否也可点击 */
    private boolean containerClickable = false;
    /** 已上报曝光 */
    private boolean exposed = false;
    /** 视频素材的播放器，首次取视频视图时创建 */
    private TVideoController videoController;

    public NativeFeedAdImpl(BaseAd adData, SAScene scene) {
        super(adData, scene);
        adData.lifecycleListener = this;
        adData.adEventListener = this;
    }

    @Override
    public void setAdContainerClickable(boolean clickable) {
        // Read only in registerInteractionView, so it must be set before that call to have any
        // effect.
        this.containerClickable = clickable;
    }

    /**
     * A tap on any of the clickable views (and on the container, when it is set clickable) is the
     * ad's click. The show is reported once, the first time the container is attached, shown and
     * laid out with a size. A video ad's player goes into materialContainer when one is given.
     */
    @Override
    public void registerInteractionView(Activity activity, View containerView, ViewGroup materialContainer, ArrayList<View> clickableViews, SANativeFeedAdData.InteractionListener listener) {
        // The listener is stored before the null check, so even the missing-container error
        // reaches it through onShowError.
        this.interactionListener = listener;
        if (containerView == null) {
            // Code 0 with the message as given; nothing is wired and no exposure is watched.
            onShowError(0, "container is null!");
            return;
        }
        // The app's own views are the rendered ad, so the ad is now waiting for its exposure.
        if (baseAd.status == null) {
            // Only a null status is changed, so registering again after the show keeps SHOWING.
            baseAd.status = AdStatus.WILL_SHOW;
        }
        // The container is added to a new list, so the caller's list is left unchanged.
        List<View> views = new ArrayList<>();
        if (clickableViews != null) {
            views.addAll(clickableViews);
        }
        if (containerClickable) {
            views.add(containerView);
        }
        // Null entries are skipped. Every view gets the same handler, which replaces any click
        // listener the app had set on it.
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this::onViewClicked);
            }
        }
        // The player is placed only for video material with a container given; otherwise the app
        // can fetch it through getSAVideoView.
        if (materialContainer != null && getMaterialType() == MaterialType.VIDEO) {
            attachVideoView(activity, materialContainer);
        }
        watchExposure(containerView);
    }

    private void onViewClicked(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The click point is the view's centre on screen. A 200×100 view at (40, 600) gives (140,
        // 650), and the same point is passed twice, the second time as a copy.
        Point point = new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
        Bundle bundle = new Bundle();
        bundle.putString("touchType", "touch_click");
        // BaseAd logs and tracks the click, then calls onAdClicked and onPlayEnd.
        baseAd.onClick("click", point, new Point(point), bundle);
    }

    private void watchExposure(final View containerView) {
        // Checked at once, so a container that is already laid out on screen is exposed without
        // adding a listener.
        if (isShownWithSize(containerView)) {
            onContainerShown(containerView);
            return;
        }
        containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isShownWithSize(containerView)) {
                    // The listener removes itself on the first success, so later layouts do not
                    // call it; exposed also guards against a second call.
                    containerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onContainerShown(containerView);
                }
            }
        });
    }

    private static boolean isShownWithSize(View view) {
        // All four must hold: a view that is attached and shown but has height 0 waits for a later
        // layout.
        return view.isAttachedToWindow() && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /**
     * Reports the show, then runs BaseAd's exposure, as a template's first focus does.
     */
    private void onContainerShown(View containerView) {
        if (exposed) return;
        exposed = true;
        // The template ads report the show when render is called, but the native ad reports it at
        // the first on-screen layout.
        baseAd.reportShow();
        Bundle bundle = new Bundle();
        bundle.putInt("width", containerView.getWidth());
        bundle.putInt("height", containerView.getHeight());
        // The container's size in pixels is handed to onFocus.
        baseAd.onFocus(bundle);
    }

    @Override
    public void registerVideoListener(SANativeFeedAdData.VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void registerDownloadListener(SANativeFeedAdData.DownloadListener downloadListener) {
        this.appDownloadListener = downloadListener;
    }

    // ---- 素材 ----

    private Material material() {
        // Read again on every call, with no null check, so every getter needs a material to be
        // present.
        return baseAd.adData.getMaterial();
    }

    @Override
    public MaterialType getMaterialType() {
        // Decided only by whether a video URL is present: a null or empty URL means image.
        return TextUtils.isEmpty(material().getVideourl()) ? MaterialType.IMAGE : MaterialType.VIDEO;
    }

    @Override
    public ReactionType getReactionType() {
        // A download comes first, then a deep link. Every other landing type, null included,
        // counts as a landing page.
        if (baseAd.ldpType == AdLdpType.APP_DOWNLOAD) {
            return ReactionType.APP_DOWNLOAD;
        }
        if (baseAd.ldpType == AdLdpType.DEEP_LINK) {
            return ReactionType.DEEP_LINK;
        }
        return ReactionType.LANDING_PAGE;
    }

    @Override
    public Bitmap getSALogoBitmap() {
        // Decoded again on each call, so the caller gets a new bitmap every time.
        return BitmapFactory.decodeResource(SDKApplicationUtils.getInstance().getContext().getResources(), R.drawable.nmadssp_logo_ad);
    }

    /**
     * There is no text-less logo art, so this is the same logo.
     */
    @Override
    public Bitmap getSALogoBitmapWithoutText() {
        return BitmapFactory.decodeResource(SDKApplicationUtils.getInstance().getContext().getResources(), R.drawable.nmadssp_logo_ad);
    }

    @Override
    public String getMaterialTittle() {
        return material().getTitle();
    }

    @Override
    public String getMaterialDesc() {
        return material().getDesc();
    }

    @Override
    public String getMaterialIconUrl() {
        return material().getIconurl();
    }

    @Override
    public String getMaterialApkName() {
        return material().getApkname();
    }

    @Override
    public String getMaterialAppPublisher() {
        return material().getAppPublisher();
    }

    @Override
    public String getMaterialVersionName() {
        return material().getVersionName();
    }

    @Override
    public String getMaterialAppIntro() {
        return material().getAppIntro();
    }

    @Override
    public String getMaterialPermissionUrl() {
        return material().getPermissionUrl();
    }

    @Override
    public String getMaterialPrivacyUrl() {
        return material().getPrivacyUrl();
    }

    @Override
    public List<String> getMaterialImgUrl() {
        return material().getImgurl();
    }

    @Override
    public int getMaterialMainImageWidth() {
        // The width and height are returned as the material gives them; nothing is measured.
        return material().getImgwidth();
    }

    @Override
    public int getMaterialMainImageHeight() {
        return material().getImgheight();
    }

    @Override
    public String getMaterialVideoUrl() {
        return material().getVideourl();
    }

    // ---- 视频 ----

    /**
     * The player's view, or null for an image ad.
     */
    @Override
    public View getSAVideoView() {
        // Uses the application context, so the player can be made here before
        // registerInteractionView; later calls reuse it.
        TVideoController controller = videoController(SDKApplicationUtils.getInstance().getContext());
        return controller == null ? null : controller.getVideoView();
    }

    /**
     * Puts the player's view into container, filling it; context may be null, the container's is
     * used then.
     */
    public void attachVideoView(Context context, ViewGroup container) {
        // The context matters only for the call that creates the player; later calls reuse that
        // player.
        TVideoController controller = videoController(context != null ? context : container.getContext());
        if (controller == null) {
            return;
        }
        View videoView = controller.getVideoView();
        // The player view is taken from any earlier parent, so calling again moves it into the new
        // container.
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Made on first use for a video ad: the player reports to BaseAd as a template video does, and
     * starts once the video file is at hand, as AdViewBinder.loadMedia starts a template's.
     */
    private TVideoController videoController(Context context) {
        // For image material this returns the field, which stays null, and creates nothing.
        if (videoController != null || getMaterialType() != MaterialType.VIDEO) {
            return videoController;
        }
        final TVideoController controller = new TVideoController(context, null);
        // Stored at once, so every later call reuses this player whatever context it passes.
        videoController = controller;
        // Starts with the ad's current mute setting, which setVideoVolume may have set before the
        // player existed.
        controller.setMuted(baseAd.videoMuted);
        controller.addReceiver(new TVideoController.TInteractionListener() {
            @Override
            public void onStatusDidChange(TVideoController.Status status) {
                // Each player state becomes a BaseAd call. Ready also carries the player's
                // duration in its bundle.
                switch (status) {
                    case Ready:
                        Bundle bundle = new Bundle();
                        bundle.putInt("duration", controller.getDuration());
                        baseAd.onReady(bundle);
                        break;
                    case Playing:
                        baseAd.onPlaying();
                        break;
                    case Pause:
                        baseAd.onPause();
                        break;
                    case Finish:
                        baseAd.onFinish();
                        break;
                    case Error:
                        // Player errors go to BaseAd as code 0.
                        baseAd.onError(0);
                        break;
                }
            }

            @Override
            public void onProgressDidChange(TVideoController.Progress progress) {
                // Progress steps become percents as ordinal times 25; for example the constant at
                // ordinal 2 gives 50.
                baseAd.onProgress(progress.ordinal() * 25);
            }

            @Override
            public void onPlayTimeDidChange(int time) {
                baseAd.onPlayTime(time);
            }
        });
        // Loading starts as soon as the player is made, whether or not its view is attached yet.
        VideoLoader.getInstance().loadVideo(material().getVideourl(), new DownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // The result is moved onto the UI thread before the player is touched, and an ad
                // destroyed by then is left alone.
                SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
                    if (baseAd.status == AdStatus.DESTROYED) return;
                    controller.setupVideoUrl(file.getAbsolutePath());
                    // Playback starts as soon as the file is ready, not at exposure.
                    controller.start();
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.logError(TAG, "视频加载失败: " + code + ", " + msg);
                // A load failure reaches BaseAd with the loader's code, also on the UI thread.
                SDKThreadDispatcher.getInstance().runOnUiThread(() -> baseAd.onError(code));
            }
        });
        return controller;
    }

    @Override
    public void playVideo() {
        // These controls do nothing until the player exists, that is, until getSAVideoView or
        // registerInteractionView has created it for a video ad.
        if (videoController != null) {
            videoController.start();
        }
    }

    @Override
    public void pauseVideo() {
        if (videoController != null) {
            videoController.pause();
        }
    }

    @Override
    public void replayVideo() {
        if (videoController != null) {
            videoController.replay();
        }
    }

    @Override
    public void stopVideo() {
        if (videoController != null) {
            videoController.stop();
        }
    }

    /**
     * The player can only mute or play at full volume: it is muted when both channels are 0.
     */
    @Override
    public void setVideoVolume(float left, float right) {
        // For example, (0, 0.5) is not muted and plays at full volume; the player is muted only
        // when both channels are at 0 or below.
        boolean muted = left <= 0 && right <= 0;
        // Also stored on BaseAd, so a player created later starts with this setting.
        baseAd.videoMuted = muted;
        if (videoController != null) {
            videoController.setMuted(muted);
        }
    }

    /**
     * In milliseconds: the player's once the video is prepared, the material's duration before.
     */
    @Override
    public long getVideoDuration() {
        if (videoController != null && videoController.getDuration() > 0) {
            return videoController.getDuration();
        }
        // For example, a material duration of 15 gives 15000 until the player reports a positive
        // duration.
        return material().getDuration() * 1000L;
    }

    @Override
    public void destroy() {
        if (videoController != null) {
            // The player is released before BaseAd is destroyed.
            videoController.release();
        }
        baseAd.destroy();
    }

    // ---- AdActionListener ----

    @Override
    public void onAdShown() {
        // Any later exposure finds SHOWING and does nothing, so onAdShow reaches the app once.
        if (baseAd.status == AdStatus.WILL_SHOW) {
            baseAd.status = AdStatus.SHOWING;
            if (interactionListener != null) {
                interactionListener.onAdShow();
            }
        }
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
     * For an app ad, leaving means the app-info download page has opened.
     */
    @Override
    public void onAdLeave() {
        // Only app download ads notify, and always with true.
        if (baseAd.ldpType == AdLdpType.APP_DOWNLOAD && interactionListener != null) {
            interactionListener.onDownloadPopChange(true);
        }
    }

    @Override
    public void onShowError(int code, String msg) {
        baseAd.reportShowFailure(code, msg);
        if (interactionListener != null) {
            interactionListener.onAdError(code, msg);
        }
    }

    // ---- AdEventListener：视频与下载 ----

    @Override
    public void onAdReady() {
    }

    @Override
    public void onVideoPrepared() {
        // The app's onVideoReady comes only from here; onAdReady does nothing.
        if (videoListener != null) {
            videoListener.onVideoReady();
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
            videoListener.onVideoError(code, "视频播放失败");
        }
    }

    @Override
    public void onAdPlayTime(int timeMs) {
        if (videoListener != null) {
            // Unlike the draw ad, only the time is passed on, with no total.
            videoListener.onVideoProgressChange(timeMs);
        }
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

    @Override
    public void onBackPressed() {
    }

    /**
     * Download progress reaches the app's download listener; progress is a percent of the bytes
     * when the total is known.
     */
    @Override
    public void onDownloadStatusChanged(DownloadStatus status, int progress, long current, long total) {
        // The parent's binder update still runs first, although this ad renders no template and
        // its viewHolder is null.
        super.onDownloadStatusChanged(status, progress, current, total);
        if (appDownloadListener == null) {
            return;
        }
        switch (status) {
            case START:
                appDownloadListener.onDownloadStart();
                break;
            case DOING:
                // Long math: 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. A
                // total of 0 or less falls back to the progress passed in.
                appDownloadListener.onDownloadProcess(total > 0 ? (int) (current * 100 / total) : progress);
                break;
            case FINISH:
                appDownloadListener.onDownloadComplete();
                break;
            // Other statuses are not passed on to the app.
            default:
                break;
        }
    }
}
