/*
 * Holds the views of one rendered ad and wires their events to a BaseActionInterface. One
 * constructor pulls each known element out of a ComponentTreeRenderer. The other wraps a plain
 * view plus a list of views to treat as clicks. setActionListener builds either a
 * NativeAdController or a SlideVisibleAd around a shared ExposureConfig, and registers lifecycle,
 * touch and video listeners according to a bit mask. It then calls dispatchItems. Every event
 * reaches the caller as onActionPerformed(category, name, Bundle), with "lifecycle", "click" or
 * "video" as the category. destroy releases the video controller, the lifecycle controller and the
 * renderer once.
 */
package com.raldador.templatesdk.ad.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.ssp.ad.callback.ShowListener;
import com.raldador.templatesdk.ad.impl.LifecycleController;
import com.raldador.templatesdk.ad.impl.NativeAdController;
import com.raldador.templatesdk.ad.impl.SlideVisibleAd;
import com.raldador.templatesdk.view.ExposureConfig;
import com.raldador.templatesdk.view.SwipeTouchListener;
import com.raldador.templatesdk.view.TouchClickListener;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.ComponentTreeRenderer;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.AdLogoView;
import com.raldador.templatesdk.re.element.InteractionSwipeView;
import com.raldador.templatesdk.re.element.InteractionView;
import com.raldador.templatesdk.re.element.SixElementsView;
import com.raldador.templatesdk.re.element.StateButton;
import com.raldador.templatesdk.re.element.VideoView;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.renderer.Component;
import com.raldador.templatesdk.re.video.TVideoController;

import java.util.List;
import java.util.Objects;

/**
 * 作为广告组件视图和动作的持有类
 *
 */
public class BaseAdViewHolder {

    /**
     * Null when the holder was built from a plain view; renderer-based click wiring and
     * getViewById are then skipped.
     */
    private final ComponentTreeRenderer renderer;

    // 基础视图
    private final View rootView;
    private final View adContainer;

    // 媒体渲染容器
    private final ViewGroup mediaContainer;

    // 交互视图
    private final InteractionView interactionView;
    // 主图视频封面
    private final ImageView mainImageView;
    private final ImageView appIconImageView;

    private final View skipView;
    private final View closeView;
    private final TextView titleTextView;
    private final TextView descTextView;
    private final View callToActionView;
    private final View downloadView;
    private final StateButton soundControlView;
    private final SixElementsView sixElementView;
    private final VideoView videoView;
    private final View playFinishView;
    private final AdLogoView adLogo;

    /**
     * Non-null only for the plain-view constructor; each view in it is reported as a click on
     * target cta.
     */
    private final List<View> clickViews;

    /**
     * Set by setActionListener and null before it; destroy checks for null so it can run without
     * setActionListener having been called.
     */
    private LifecycleController lifecycleController;

    // 外部接口
    private BaseActionInterface baseActionInterface;

    /**
     * Looks up every known element by its key, so any element the template lacks is whatever
     * getElementView returns for a missing key.
     */
    public BaseAdViewHolder(ComponentTreeRenderer renderer) {
        this.renderer = renderer;

        // The root view is built from the renderer's root holder, or stays null when the renderer
        // has none.
        this.rootView = renderer.rootHolder != null ? renderer.rootHolder.constructView() : null;

        // 媒体渲染容器
        this.mediaContainer = renderer.getElementView(AdElementType.mediaContainer, ViewGroup.class);

        // 交互视图
        this.interactionView = renderer.getElementView("interaction", InteractionView.class);

        // 主图视频封面
        this.mainImageView = renderer.getElementView(AdElementType.mainImage, ImageView.class);
        this.appIconImageView = renderer.getElementView(AdElementType.appIconImage, ImageView.class);

        this.skipView = renderer.getElementView("skip", View.class);
        this.closeView = renderer.getElementView(AdElementType.close, View.class);
        this.titleTextView = renderer.getElementView(AdElementType.title, TextView.class);
        this.descTextView = renderer.getElementView(AdElementType.desc, TextView.class);
        this.callToActionView = renderer.getElementView(AdElementType.callToAction, View.class);
        this.downloadView = renderer.getElementView(AdElementType.ctaDownload, View.class);
        this.soundControlView = renderer.getElementView(AdElementType.mute, StateButton.class);
        this.sixElementView = (SixElementsView) renderer.getElementView(AdElementType.sixElements, View.class);
        this.videoView = renderer.getElementView("video", VideoView.class);
        // The constructor leaves clickViews null, so the custom-click branch of setActionListener
        // never runs for renderer-built holders.
        this.playFinishView = renderer.getElementView("", View.class);
        // 推广方标识
        this.adLogo = renderer.getElementView("ad_logo", AdLogoView.class);
        this.adContainer = renderer.getElementView(AdElementType.adContainer, View.class);

        // 保存需要点击的视图
        this.clickViews = null;
    }

    /**
     * Only rootView and clickViews are set; every element field and the renderer are null. As a
     * result, setActionListener wires only the lifecycle controller and the custom click views. No
     * video listener is added and getViewById always returns null.
     */
    public BaseAdViewHolder(View view, List<View> clickViews) {
        this.rootView = view;
        this.renderer = null;

        // 媒体渲染容器
        this.mediaContainer = null;

        // 交互视图
        this.interactionView = null;

        // 主图
        this.mainImageView = null;
        this.appIconImageView = null;

        this.skipView = null;
        this.closeView = null;
        this.titleTextView = null;
        this.descTextView = null;
        this.callToActionView = null;

        this.soundControlView = null;
        this.sixElementView = null;
        // 视频
        this.videoView = null;
        this.playFinishView = null;
        // 推广方标识
        this.adLogo = null;
        this.downloadView = null;
        this.adContainer = null;

        // 保存需要点击的视图
        this.clickViews = clickViews;
    }

    public View getRootView() {
        return rootView;
    }

    public ViewGroup getMediaContainer() {
        return mediaContainer;
    }

    public InteractionView getInteractionView() {
        return interactionView;
    }

    public ImageView getMainImageView() {
        return mainImageView;
    }

    public ImageView getAppIconImageView() {
        return appIconImageView;
    }

    public View getSkipView() {
        return skipView;
    }

    public View getCloseView() {
        return closeView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getDescTextView() {
        return descTextView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public View getDownLoadView() {
        return downloadView;
    }

    public StateButton getSoundControlView() {
        return soundControlView;
    }

    public SixElementsView getSixElementView() {
        return sixElementView;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public View getPlayFinishView() {
        return playFinishView;
    }

    public AdLogoView getAdLogo() {
        return adLogo;
    }

    public View getAdContainer() {
        return adContainer;
    }

    /**
     * Returns null when there is no renderer or when no holder is registered under elementId;
     * otherwise it returns the holder's current view.
     */
    public View getViewById(String elementId) {
        if (renderer == null) return null;
        final ComponentViewHolder holder = renderer.getHolder(elementId);
        return holder != null ? holder.view() : null;
    }

    /**
     * 设置事件监听
     *
     * @param sdkRendered 是否为sdk渲染广告
     * @param activity    点击外跳需要的activity
     */
    public void setActionListener(boolean sdkRendered, Activity activity, BaseActionInterface baseActionInterface) {
        // Uses LISTENER_OPTIONS_DEFAULT, so lifecycle, click and video events are all registered.
        this.setActionListener(sdkRendered, activity, LISTENER_OPTIONS_DEFAULT, baseActionInterface);
    }

    /**
     * Bit flags for setActionListener, combined with bitwise OR. For example, CLICK | VIDEO is
     * 0x05: it skips the lifecycle binding but still wires touches and video events.
     */
    public static final int LISTENER_OPTIONS_CLICK = 0x01;

    public static final int LISTENER_OPTIONS_LIFE_CYCLE = 0x02;

    public static final int LISTENER_OPTIONS_VIDEO = 0x04;

    public static final int LISTENER_OPTIONS_DEFAULT = LISTENER_OPTIONS_CLICK | LISTENER_OPTIONS_LIFE_CYCLE | LISTENER_OPTIONS_VIDEO;

    /**
     * 设置事件监听
     *
     * @param sdkRendered            是否为sdk渲染广告
     * @param activity               点击外跳需要的activity
     * @param listenerOperateOptions 事件监控选项，
     *                               如{@link BaseAdViewHolder#LISTENER_OPTIONS_CLICK}、
     *                               {@link BaseAdViewHolder#LISTENER_OPTIONS_LIFE_CYCLE}、
     *                               {@link BaseAdViewHolder#LISTENER_OPTIONS_VIDEO}
     */
    public void setActionListener(boolean sdkRendered, Activity activity, int listenerOperateOptions, final BaseActionInterface baseActionInterface) {
        // The listeners registered below capture the baseActionInterface parameter, not this
        // field. Calling setBaseActionInterface later therefore does not redirect callbacks that
        // are already registered.
        this.baseActionInterface = baseActionInterface;

        ExposureConfig exposureConfig = new ExposureConfig();
        // 设置点击、创建对应的生命周期控制组件
        if (sdkRendered) {
            // With sdkRendered true, a NativeAdController is used and safe-area insets are applied
            // only when an activity is given. Otherwise a SlideVisibleAd is used, and its visible
            // ratio is forwarded as lifecycle/showVisibleRatioChange with a float "ratio".
            NativeAdController controller = NativeAdController.create(exposureConfig, rootView, renderer);
            if (activity != null) {
                controller.applySafeAreaInsets(activity);
            }
            lifecycleController = controller;
        } else {
            SlideVisibleAd controller = SlideVisibleAd.create(exposureConfig, rootView, renderer);
            controller.setVisibleRatioListener((ratio) -> {
                Bundle extras = new Bundle();
                extras.putFloat("ratio", ratio);
                baseActionInterface.onActionPerformed("lifecycle", "showVisibleRatioChange", extras);
            });
            lifecycleController = controller;
        }

        // 处理生命周期
        if (((listenerOperateOptions & LISTENER_OPTIONS_LIFE_CYCLE) != 0)) {
            // Both branches above assign lifecycleController, so it is non-null here. It is bound
            // to rootView whenever the LIFE_CYCLE bit is set.
            lifecycleController.bindView(rootView, new ShowListener() {
                @Override
                public void onShowTimeDidChange(int showTime) {
                    final Bundle extras = new Bundle();
                    extras.putInt("time", showTime);
                    // Display-time ticks are forwarded as lifecycle/showTimeDidChange with an int
                    // "time".
                    baseActionInterface.onActionPerformed("lifecycle", "showTimeDidChange", extras);
                }

                @Override
                public void onViewShowStatusChange(boolean status) {
                    final Bundle extras = new Bundle();
                    extras.putBoolean("hasFocus", status);

                    // The two corners of rootView, (0,0) and (width,height), are converted through
                    // DpUtils on every change. They are put into the bundle only when status is
                    // true; a hidden event carries only "hasFocus".
                    int[] topLeft = DpUtils.convertPointToView(rootView, new int[]{0, 0}, null);
                    int[] bottomRight = DpUtils.convertPointToView(rootView, new int[]{rootView.getWidth(), rootView.getHeight()}, null);

                    if (status) {
                        extras.putInt("leftTopX", topLeft[0]);
                        extras.putInt("leftTopY", topLeft[1]);

                        extras.putInt("rightBottomX", bottomRight[0]);
                        extras.putInt("rightBottomY", bottomRight[1]);

                        extras.putInt("width", rootView.getWidth());
                        extras.putInt("height", rootView.getHeight());
                    }

                    baseActionInterface.onActionPerformed("lifecycle", "showStatusDidChange", extras);
                }
            });
        }

        // 处理点击
        if ((renderer != null) && ((listenerOperateOptions & LISTENER_OPTIONS_CLICK) != 0)) {
            // One callback and one touch listener are created per holder. Each listener is added
            // to exposureConfig, the same instance the controller was built with.
            for (ComponentViewHolder componentViewHolder : renderer.holders) {
                // 处理通用点击格式
                TouchClickListener.ClickCallback clickCallback = (downEvent, upEvent, holderId, extras) -> {
                    // The touch listener was registered with the holder's id.
                    ComponentViewHolder holder = renderer.getHolder(holderId);
                    final String target = holder.getType();
                    // 点击触发
                    renderer.dispatchEvent(holderId);
                    TemplateLog.debug("holder view click target type: " + target + ", id: " + holderId);
                    final Bundle bundle = new Bundle();
                    bundle.putInt("downX", (int) downEvent.getX());
                    bundle.putInt("downY", (int) downEvent.getY());
                    bundle.putInt("upX", (int) upEvent.getX());
                    bundle.putInt("upY", (int) upEvent.getY());
                    // extras are copied after the coordinates, so matching keys in extras
                    // overwrite them. "id" is set last and always holds holderId.
                    bundle.putAll(extras);
                    bundle.putString("id", holderId);

                    // A mute element ignores the touch_down report, so one tap toggles it once. On
                    // any other touch it flips its selection, for example from unselected to
                    // selected. It then puts "selected" 1 into the bundle and mutes the video
                    // controller to match, when there is one.
                    if (target.equals(AdElementType.mute) && soundControlView != null) {
                        String touchType = extras.getString("touchType");
                        if (Objects.equals("touch_down", touchType)) {
                            // down事件不关注
                            return;
                        }
                        soundControlView.setSelected(!soundControlView.isSelected());

                        bundle.putInt("selected", soundControlView.isSelected() ? 1 : 0);

                        if (videoView != null && videoView.getVideoController() != null) {
                            videoView.getVideoController().setMuted(soundControlView.isSelected());
                        }
                    }
                    // The event name is the holder's type, not its id; the id travels in the
                    // bundle under "id".
                    baseActionInterface.onActionPerformed("click", target, bundle);
                };

                // For an InteractionSwipeView that has swipe settings, a clickArea of 0 registers
                // no listener at all. Any other value puts a SwipeTouchListener on the CTA child
                // view, using the swipe length, angle and direction with flag true. When there are
                // no swipe settings, a SwipeTouchListener with default settings covers the whole
                // view.
                if (componentViewHolder.constructView() instanceof InteractionSwipeView) {
                    InteractionSwipeView interactionSwipeView = (InteractionSwipeView) componentViewHolder.constructView();
                    Component.Swipe swipe = interactionSwipeView.getSwipe();
                    if (swipe != null) {//说明存在滑动热区
                        int clickArea = interactionSwipeView.getSwipe().getClickArea();

                        if (clickArea != 0) {
                            SwipeTouchListener swipeTouchListener = new SwipeTouchListener(interactionSwipeView.getCtaView(), clickCallback, componentViewHolder.getId(),
                                    swipe.getSwipeLengthDefault(), swipe.getLimitAngle(), swipe.getDirection(), true);
                            exposureConfig.addTouchListener(swipeTouchListener);
                        }
                    } else {//不存在
                        SwipeTouchListener touchClickListener = new SwipeTouchListener(componentViewHolder.constructView(), clickCallback, componentViewHolder.getId());
                        exposureConfig.addTouchListener(touchClickListener);
                    }
                } else {
                    // 处理滑动热区
                    if (componentViewHolder.getSwipe() != null) {
                        Component.Swipe swipe = componentViewHolder.getSwipe().getSwipe();
                        int clickArea = swipe.getClickArea();
                        if (clickArea == 0) {
                            // 整体开启滑动热区
                            SwipeTouchListener swipeTouchListener = new SwipeTouchListener(componentViewHolder.constructView(), clickCallback, componentViewHolder.getId(),
                                    swipe.getSwipeLengthDefault(), swipe.getLimitAngle(), swipe.getDirection(), true);
                            exposureConfig.addTouchListener(swipeTouchListener);
                        } else {
                            // 整体不开启滑动热区
                            if (swipe.getDirection() == 1) {
                                SwipeTouchListener swipeTouchListener = new SwipeTouchListener(componentViewHolder.constructView(), clickCallback, componentViewHolder.getId(),
                                        swipe.getSwipeLengthDefault(), swipe.getLimitAngle(), swipe.getDirection(), false);
                                exposureConfig.addTouchListener(swipeTouchListener);
                            } else {
                                TouchClickListener touchClickListener = new TouchClickListener(componentViewHolder.constructView(), clickCallback, componentViewHolder.getId());
                                exposureConfig.addTouchListener(touchClickListener);
                            }
                        }
                    } else {
                        // 不设置滑动热区
                        TouchClickListener touchClickListener = new TouchClickListener(componentViewHolder.constructView(), clickCallback, componentViewHolder.getId());
                        exposureConfig.addTouchListener(touchClickListener);
                    }
                }
            }

            // 子元素点击动作回调
            renderer.setAction((viewId, action) -> {
                TemplateLog.debug("holder view sub click target: " + viewId + ", action: " + action);
                final Bundle bundle = new Bundle();
                bundle.putString("sub", action);
                baseActionInterface.onActionPerformed("click", viewId, bundle);
            });
        }

        // 解析自定义点击
        if (clickViews != null && ((listenerOperateOptions & LISTENER_OPTIONS_CLICK) != 0)) {
            for (View view : clickViews) {
                // Every custom view is registered under the id cta and reported with target cta,
                // carrying the same coordinate and extras layout as template clicks.
                TouchClickListener.ClickCallback clickCallback = (downEvent, upEvent, tag, extras) -> {
                    final String target = AdElementType.callToAction;
                    TemplateLog.debug("holder view click target type: custom, id: " + tag);
                    final Bundle bundle = new Bundle();
                    bundle.putInt("downX", (int) downEvent.getX());
                    bundle.putInt("downY", (int) downEvent.getY());
                    bundle.putInt("upX", (int) upEvent.getX());
                    bundle.putInt("upY", (int) upEvent.getY());
                    bundle.putAll(extras);
                    bundle.putString("id", tag);
                    baseActionInterface.onActionPerformed("click", target, bundle);
                };
                TouchClickListener touchClickListener = new TouchClickListener(view, clickCallback, AdElementType.callToAction);
                exposureConfig.addTouchListener(touchClickListener);
            }
        }
        // Video events are wired only when the VIDEO bit is set and a video controller exists,
        // which never happens for plain-view holders.
        if ((listenerOperateOptions & LISTENER_OPTIONS_VIDEO) != 0 && videoView != null && videoView.getVideoController() != null) {
            TVideoController videoController = videoView.getVideoController();
            videoController.addReceiver(new TVideoController.TInteractionListener() {
                @Override
                public void onStatusDidChange(TVideoController.Status status) {
                    final Bundle bundle = new Bundle();
                    int statusCode = 0;
                    // Status codes sent to the caller are Ready 1 (which also carries "duration"),
                    // Playing 2, Pause 3, Finish 4 and Error 5. Any other status leaves the code
                    // at 0.
                    switch (status) {
                        case Ready:
                            statusCode = 1;
                            bundle.putInt("duration", videoController.getDuration());
                            break;
                        case Playing:
                            statusCode = 2;
                            break;
                        case Pause:
                            statusCode = 3;
                            break;
                        case Finish:
                            statusCode = 4;
                            break;
                        case Error:
                            statusCode = 5;
                            break;
                    }
                    bundle.putInt("status", statusCode);
                    baseActionInterface.onActionPerformed("video", "statusDidChange", bundle);
                }

                @Override
                public void onProgressDidChange(TVideoController.Progress progress) {
                    int percent = 0;
                    // Quartile markers map to percentages 0, 25, 50, 75 and 100, sent as
                    // "progress".
                    switch (progress) {
                        case P0:
                            percent = 0;
                            break;
                        case P25:
                            percent = 25;
                            break;
                        case P50:
                            percent = 50;
                            break;
                        case P75:
                            percent = 75;
                            break;
                        case P100:
                            percent = 100;
                            break;
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putInt("progress", percent);
                    baseActionInterface.onActionPerformed("video", "progressDidChange", bundle);
                }

                @Override
                public void onPlayTimeDidChange(int time) {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("time", time);
                    baseActionInterface.onActionPerformed("video", "playTimeDidChange", bundle);
                }
            });
        }

        // 注意把控制添加到之后
        lifecycleController.dispatchItems();
    }

    /**
     * Replaces only the stored field; listeners already registered by setActionListener keep the
     * instance they captured.
     */
    public void setBaseActionInterface(BaseActionInterface baseActionInterface) {
        this.baseActionInterface = baseActionInterface;
    }

    /**
     * Does nothing unless the template has a mute element. When there is one, both the button
     * state and the video controller's mute follow the argument.
     */
    public void setMuteIfCan(boolean mute) {
        if (this.soundControlView != null) {
            this.soundControlView.setSelected(mute);
            if (videoView != null && videoView.getVideoController() != null) {
                videoView.getVideoController().setMuted(mute);
            }
        }
    }

    /**
     * Guards destroy so that repeated calls, including the one from finalize, return at once after
     * the first.
     */
    private boolean isDestroyed = false;

    // 控件销毁
    public void destroy() {
        // Releases in order: the video controller, then the lifecycle controller, then the
        // renderer. The flag is set only after all three have run.
        if (isDestroyed) {
            return;
        }
        if (videoView != null && videoView.getVideoController() != null) {
            TVideoController videoController = videoView.getVideoController();
            if (videoController != null) {
                videoController.release();
            }
        }
        if (lifecycleController != null) {
            lifecycleController.destroy();
        }
        if (renderer != null) {
            renderer.destroy();
        }
        isDestroyed = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();  // 确保在垃圾收集之前执行清理操作
    }

}
