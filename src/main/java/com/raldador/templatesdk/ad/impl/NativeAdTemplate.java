/*
 * Renders one native ad from a RenderRequest and NativeAdData through the template engine and runs
 * its display lifecycle. render moves to the main thread, where renderTemplate builds the
 * component tree, fills fallback texts and icons and adds the view to the container. It then picks
 * a NativeAdController or SlideVisibleAd lifecycle and wires user interactions, video events,
 * visibility changes and show-time ticks into the RenderListener. The listener, custom view source
 * and replaced elements must be set before render, while the time action registrations need the
 * tree that render produces.
 */
package com.raldador.templatesdk.ad.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.ssp.ad.action.ActionConfig;
import com.seldenix.ssp.ad.action.FixedTranslateAction;
import com.seldenix.ssp.ad.action.FixedVisibilityAction;
import com.seldenix.ssp.ad.callback.AdEventListener;
import com.seldenix.ssp.ad.callback.ShowListener;
import com.seldenix.ssp.ad.image.ImageLoaderHolder;
import com.raldador.templatesdk.ad.api.BaseAdInterface;
import com.raldador.templatesdk.ad.api.BaseAdViewHolder;
import com.raldador.templatesdk.ad.api.NativeAdData;
import com.raldador.templatesdk.ad.api.RenderSDK;
import com.raldador.templatesdk.ad.api.VideoInteractionListener;
import com.raldador.templatesdk.re.core.AppContextHolder;
import com.raldador.templatesdk.re.core.ComponentTreeRenderer;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.RenderFailedException;
import com.raldador.templatesdk.re.core.RenderFactory;
import com.raldador.templatesdk.re.core.RenderRequest;
import com.raldador.templatesdk.re.core.RenderType;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.re.element.StateButton;
import com.raldador.templatesdk.re.element.VideoInteractionView;
import com.raldador.templatesdk.re.element.VideoView;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.layout.Size;
import com.raldador.templatesdk.re.video.TVideoController;
import com.raldador.templatesdk.view.ExposureConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板化渲染的广告的实例
 */
public class NativeAdTemplate implements BaseAdInterface {

    private final NativeAdData adData;
    private final RenderRequest request;
    /**
     * Created in renderTemplate only after a successful render; its status and countdown callbacks
     * drive onShowing, onExposed and onShowTimeChanged.
     */
    private LifecycleController lifecycle;
    /**
     * Component tree built from the request; null until renderTemplate succeeds, so methods that
     * dereference it without a guard assume render has finished.
     */
    private ComponentTreeRenderer template;
    private BaseAdViewHolder viewHolder;
    private RenderListener listener;
    /**
     * Set only when the template contains a video element; stays null for image ads, and every use
     * checks for that.
     */
    private TVideoController videoController;
    /**
     * Desired mute state; read when the video controller is attached and flipped by the Mute
     * interaction.
     */
    private boolean muted;

    public NativeAdTemplate(RenderRequest request, NativeAdData adData) {
        this.request = request;
        this.adData = adData;
    }

    public RenderRequest getRequest() {
        return request;
    }

    /**
     * 开始渲染广告模版
     *
     * @param container         广告模版容器
     * @param size              尺寸
     * @param activity          用于显示的activity
     * @param useViewController 为true时使用NativeAdController, 否则使用SlideVisibleAd
     */
    public void render(ViewGroup container, Size size, Activity activity, boolean useViewController) {
        // All view work in renderTemplate is queued on the main thread via MainThreadRunner, so
        // render may return before any RenderListener callback fires.
        MainThreadRunner.getInstance().runOnMainThread(() -> this.renderTemplate(container, size, activity, useViewController));
    }

    private void renderTemplate(ViewGroup container, Size size,
                                Activity activity, boolean useViewController) {
        View renderView = null;
        String errorMsg = "template render failure";
        // A missing or non-positive size falls back to the full display size converted to dp; the
        // activity must be non-null on this path.
        if (size == null || size.width <= 0 || size.height <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            size = Size.of(DpUtils.pxToDp(activity, width), DpUtils.pxToDp(activity, height));
        }
        // Held weakly so the ad does not keep the activity alive; openInfoUrl later reads it and
        // opens nothing once it has been cleared.
        request.context = new WeakReference<>(activity);
        AppContextHolder holder = new AppContextHolder();
        holder.context = new WeakReference<>(RenderSDK.getApplication());
        RenderFactory factory = RenderType.NATIVE.factory.getRenderer(holder);
        try {
            template = factory.render(this.request);
            // Custom views and replaced container ids are handed to the tree before it renders,
            // which is why their setters only matter when called before render; replacedElements
            // is passed as the same list object.
            if (customViewSource != null) {
                template.acceptor = (id, view) -> customViewSource.accept(id, view);
            }
            template.containerIds = replacedElements;
            renderView = template.render(container.getContext(), size);
        } catch (RenderFailedException e) {
            // For example, an exception with message "x" yields "template render failure, x".
            errorMsg += ", " + e.getMessage();
            TemplateLog.error(e);
        }
        // If factory.render throws, template keeps its earlier value (null on a first render);
        // either null reports failure type 1 and nothing is added to the container.
        if (renderView == null || template == null) {
            listener.onRenderFailure(1, errorMsg);
            return;
        }
        // Content defaults and the mute button are applied first, so the view is already filled
        // when onRenderSuccess fires and when it is attached.
        fillAdContent();
        updateMuteButton();
        listener.onRenderSuccess();
        container.addView(renderView);
        ExposureConfig config = new ExposureConfig();
        // true uses NativeAdController with safe-area insets taken from the activity; false uses
        // SlideVisibleAd, which also tracks how much of the view is in the viewport.
        if (useViewController) {
            this.lifecycle = NativeAdController.create(config, container, template);
            ((NativeAdController) this.lifecycle).applySafeAreaInsets(activity);
        } else {
            this.lifecycle = SlideVisibleAd.create(config, container, template);
        }
        lifecycle.create(new AdEventListener() {
            @Override
            public void onUserInteraction(AdUserInteraction interaction) {
                TemplateLog.debug("baseAd.onClickWithType: " + interaction);
                // Gesture and click kinds all collapse to onClick, and Close to onClose; these
                // return early and never reach onInteraction.
                switch (interaction) {
                    case Shake:
                    case Sweep:
                    case Rotate:
                    case ClickAd:
                    case CallToAction:
                        listener.onClick();
                        return;
                    case Close:
                        listener.onClose();
                        return;
                    case Mute:
                        // With mute control enabled, the flag flips, goes to the video and the
                        // video listener, the icon is refreshed, and break lets Mute also reach
                        // onInteraction; when disabled, Mute is dropped.
                        if (mutedControlEnabled) {
                            muted = !muted;
                            if (videoController != null) {
                                videoController.setMuted(muted);
                            }
                            if (videoInteractionListener != null) {
                                videoInteractionListener.onMutedButtonClick(muted);
                            }
                            updateMuteButton();
                            break;
                        }
                        return;
                    case ClickPrivacy:
                    case ClickPermission:
                    case ClickFoundation:
                        // Privacy, permission and function links open a web page and are not
                        // forwarded to the listener.
                        openInfoUrl(interaction);
                        return;
                    default:
                        // do nothing here
                }
                // Reached by Mute when it is enabled and by every kind not listed above.
                NativeAdTemplate.this.listener.onInteraction(interaction);
            }
        });

        ComponentViewHolder videoHolder = template.videoHolder;
        if (videoHolder != null) {
            // The controller starts with the flag set before render, so an earlier setMuted takes
            // effect here.
            videoController = (TVideoController) videoHolder.getContent();
            videoController.setMuted(muted);
            videoController.addReceiver(new TVideoController.TInteractionListener() {
                @Override
                public void onStatusDidChange(TVideoController.Status status) {
                    // videoInteractionListener is read as each event arrives, so a listener set
                    // after render still receives later events.
                    if (videoInteractionListener != null) {
                        videoInteractionListener.onVideoStatusDidChange(status);
                    }
                }

                @Override
                public void onProgressDidChange(TVideoController.Progress p) {
                    if (videoInteractionListener != null) {
                        videoInteractionListener.onVideoProgressDidChange(p);
                    }
                }

                @Override
                public void onPlayTimeDidChange(int time) {
                    if (videoInteractionListener != null) {
                        videoInteractionListener.onVideoPlayTimeDidChange(time);
                    }
                }
            });
            // The holder's view is cast to VideoView to fill the app icon and title in the video's
            // interaction overlay.
            bindVideoInteraction((VideoView) videoHolder.view());
        }
        // Snapshot of the controller for the anonymous listener; null for image ads, in which case
        // visibility changes reach only focusListener.
        TVideoController finalVideoController = videoController;
        lifecycle.bindView(renderView, new ShowListener() {
            @Override
            public void onViewShowStatusChange(boolean isVisible) {
                Log.i("BaseAd", "onViewShowStatusChange: " + isVisible);
                if (finalVideoController != null) {
                    // Playback follows visibility: resumed when the lifecycle reports the view
                    // shown, paused when it reports it hidden.
                    if (isVisible) {
                        finalVideoController.resume();
                    } else {
                        finalVideoController.pause();
                    }
                }
                if (focusListener != null) {
                    focusListener.onViewShowStatusChange(isVisible);
                }
            }

            @Override
            public void onShowTimeDidChange(int time) {
                Log.i("BaseAd", "onShowTimeDidChange: " + time);
                if (focusListener != null) {
                    focusListener.onShowTimeDidChange(time);
                }
            }
        });

        lifecycle.addStatusListener(new LifecycleController.StatusListener() {
            @Override
            public void onStatusChange(LifecycleController.Status oldStatus, LifecycleController.Status status) {
                // onShowing fires only on the move from UNKNOWN to SHOWING, so later SHOWING
                // transitions from other states do not repeat it.
                if (status == LifecycleController.Status.SHOWING
                        && oldStatus == LifecycleController.Status.UNKNOWN) {
                    // 广告开始展示
                    NativeAdTemplate.this.listener.onShowing();

                }
            }

            @Override
            public void onCountDownTick(int showTime) {
                // Exposure is reported when the tick value equals exactly 1000, which also fires
                // the template's "exposed" trigger; every tick, that one included, is forwarded as
                // onShowTimeChanged.
                if (showTime == 1000) {
                    // 展示的这个点，埋点，1S
                    NativeAdTemplate.this.listener.onExposed();
                    NativeAdTemplate.this.template.dispatchTrigger("exposed");
                }
                NativeAdTemplate.this.listener.onShowTimeChanged(showTime);
            }

            @Override
            public void onCountDownFinish(int showTime) {

            }
        });
        // Runs after every listener above is attached, so nothing these calls raise is missed.
        lifecycle.dispatchItems();
        template.onTimeChanged(0);
    }

    private void fillAdContent() {
        // A fresh view holder over the new tree; every lookup below goes through it.
        this.viewHolder = new BaseAdViewHolder(template);

        boolean logoFilled = false;

        // A non-empty logo URL counts as a custom logo without setting any image here; a bitmap is
        // set on the holder's logo image view and on the element with type id "logo", when each is
        // present.
        if (adData.getLogoUrl() != null && !adData.getLogoUrl().isEmpty()) {
            logoFilled = true;
        } else if (adData.getLogoBitMap() != null) {
            // 外部透传的Logo不为空，则替换，否则使用内置logo
            if (viewHolder.getAdLogo() != null
                    && viewHolder.getAdLogo().getLogoImageView() != null) {
                viewHolder.getAdLogo().getLogoImageView().setImageBitmap(adData.getLogoBitMap());
            }

            if (template.getTypeId("logo") != null && viewHolder.getViewById(template.getTypeId("logo")) != null) {
                View v = viewHolder.getViewById(template.getTypeId("logo"));
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageBitmap(adData.getLogoBitMap());
                }
            }
            logoFilled = true;
        }

        // 未设置自定义logo时使用默认logo
        if (viewHolder.getAdLogo() != null) {
            // The built-in logo is used only when neither a URL nor a bitmap was supplied, and the
            // "defaultLogo" element is hidden in the opposite case.
            viewHolder.getAdLogo().useDefaultLogo(!logoFilled);
        }
        // 已有自定义logo时隐藏默认logo
        if (logoFilled && template.getTypeId("defaultLogo") != null) {
            View v = viewHolder.getViewById(template.getTypeId("defaultLogo"));
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        ImageView appIcon = this.viewHolder.getAppIconImageView();
        boolean isAppAd = adData.getAppInfo() != null;
        if (appIcon != null) {
            // Prefers the app's icon URL and falls back to the generic icon URL; only when both
            // are empty is a bundled drawable set, chosen by whether the ad is an app ad. No image
            // is loaded from a URL here.
            String url = "";
            if (isAppAd) {
                url = adData.getAppInfo().getAppIconUrl();
            }
            if (TextUtils.isEmpty(url)) {
                url = adData.getIconUrl();
            }
            //暂定为应用Icon为空 就将展示默认Icon
            if (TextUtils.isEmpty(url)) {
                if (isAppAd) {
                    // getIdentifier looks the drawable up by name in the host application's
                    // package and returns 0 if it is absent.
                    appIcon.setImageResource(RenderSDK.getApplication().getApplicationContext().getResources().getIdentifier("default_app_icon", "drawable", RenderSDK.getApplication().getPackageName()));
                } else {
                    appIcon.setImageResource(RenderSDK.getApplication().getApplicationContext().getResources().getIdentifier("default_web_icon", "drawable", RenderSDK.getApplication().getPackageName()));
                }
            }
        }


        // 应用名称/H5深度页的Title, 当无该数据时用默认值补充
        TextView titleTextView = this.viewHolder.getTitleTextView();
        // Title and description receive fallback texts only when the ad supplies none; non-empty
        // values are not written here.
        if (titleTextView != null && TextUtils.isEmpty(adData.getTitle())) {
            if (!isAppAd) {
                titleTextView.setText("查看网页");
            } else {
                titleTextView.setText("Android 应用");
            }
        }

        // 无标题或者描述时, 使用的默认值
        TextView describeTextView = this.viewHolder.getDescTextView();
        if (describeTextView != null && TextUtils.isEmpty(adData.getDesc())) {
            describeTextView.setText("点击查看详情");
        }
    }

    /**
     * Called after render and after each Mute toggle, and needs template set. Non-video ads hide
     * the mute button; video ads show the muted or unmuted icon for the current flag and hide the
     * main image.
     */
    protected void updateMuteButton() {
        StateButton muteButton = this.template.getElementView("mute", StateButton.class);
        if (!adData.isVideoAd() && muteButton != null) {
            muteButton.setVisibility(View.GONE);
        } else if (adData.isVideoAd() && RenderSDK.getApplication() != null && muteButton != null) {
            if (muted) {
                muteButton.setImageResource(RenderSDK.getApplication().getApplicationContext().getResources().getIdentifier("icon_jingyin", "drawable", RenderSDK.getApplication().getPackageName()));
            } else {
                muteButton.setImageResource(RenderSDK.getApplication().getApplicationContext().getResources().getIdentifier("icon_shengyin", "drawable", RenderSDK.getApplication().getPackageName()));
            }
        }
        View mainImage = this.template.getElementView("mainImage", View.class);
        if (adData.isVideoAd() && mainImage != null) {
            mainImage.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定视频的互动信息
     */
    private void bindVideoInteraction(VideoView videoView) {
        // Unlike fillAdContent, this loads the icon URL through the shared image loader and always
        // writes the title, using the ad's title or the same fallback texts.
        VideoInteractionView interactionView = videoView.getInteractionView();
        if (interactionView != null) {
            ImageView appIcon = interactionView.getAppIconImageView();
            boolean isAppAd = this.adData.getAppInfo() != null;
            if (appIcon != null) {
                String url = "";
                if (isAppAd) {
                    url = this.adData.getAppInfo().getAppIconUrl();
                }
                if (TextUtils.isEmpty(url)) {
                    url = this.adData.getIconUrl();
                }
                if (!TextUtils.isEmpty(url)) {
                    ImageLoaderHolder.getInstance().getImageLoader().loadImage(url, appIcon);
                }
            }

            TextView titleTextView = interactionView.getAppTitleTextView();
            if (titleTextView != null) {
                if (TextUtils.isEmpty(this.adData.getTitle())) {
                    if (!isAppAd) {
                        titleTextView.setText("查看网页");
                    } else {
                        titleTextView.setText("Android 应用");
                    }
                } else {
                    titleTextView.setText(this.adData.getTitle());
                }
            }
        }
    }

    /**
     * 打开深度详情页
     *
     * @param interaction 互动类型
     */
    private void openInfoUrl(AdUserInteraction interaction) {
        NativeAdData.AppInfo appInfo = this.adData.getAppInfo();
        // The context is the activity stored by renderTemplate; non-app ads and a cleared
        // reference open nothing.
        Context context = request.context.get();
        if (appInfo == null || context == null) {
            return;
        }
        String url = null;
        // Each of the three link kinds maps to its own AppInfo URL; a null URL opens nothing.
        switch (interaction) {
            case ClickPrivacy:
                url = appInfo.getPrivacyUrl();
                break;
            case ClickFoundation:
                url = appInfo.getFunctionUrl();
                break;
            case ClickPermission:
                url = appInfo.getPermissionUrl();
                break;
        }

        if (url != null) {
            // The URL reaches WebViewActivity as the "url" extra.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Must be set before render: renderTemplate and the lifecycle callbacks call it without null
     * checks.
     */
    public void setRenderListener(NativeAdTemplate.RenderListener listener) {
        this.listener = listener;
    }

    @Override
    public <T extends View> T getElement(String id, Class<T> clazz) {
        // Any failure, including a call before render while template is still null, yields null
        // instead of an exception.
        try {
            return this.template.getElementView(id, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setMuted(boolean muted) {
        // Only the flag is stored here. It takes effect during rendering, on the mute button and
        // the video controller, and through the Mute toggle.
        BaseAdInterface.super.setMuted(muted);
        this.muted = muted;
    }

    /**
     * Defaults to true; when false, the Mute interaction changes nothing and is not forwarded.
     */
    private boolean mutedControlEnabled = true;
    private VideoInteractionListener videoInteractionListener;
    /**
     * Receives the lifecycle's visibility and show-time changes, after the video has been resumed
     * or paused.
     */
    private ShowListener focusListener;

    @Override
    public void setMutedControlEnable(boolean enabled) {
        BaseAdInterface.super.setMutedControlEnable(enabled);
        this.mutedControlEnabled = enabled;
    }

    @Override
    public void setVideoInteractionListener(VideoInteractionListener videoInteractionListener) {
        BaseAdInterface.super.setVideoInteractionListener(videoInteractionListener);
        this.videoInteractionListener = videoInteractionListener;
    }

    @Override
    public void setFocusListener(ShowListener focusListener) {
        this.focusListener = focusListener;
    }

    protected ComponentTreeRenderer getRenderResult() {
        return template;
    }

    /**
     * Read by the tree created in renderTemplate, so ids must be added before render.
     */
    private final List<String> replacedElements = new ArrayList<>();

    @Override
    public void replaceElementToContainer(String id) {
        replacedElements.add(id);
    }

    @Override
    public void registerTimeVisibilityAction(String id, long time, boolean visible) {
        BaseAdInterface.super.registerTimeVisibilityAction(id, time, visible);
        // Needs a finished render; an id the tree does not know is ignored.
        String typeId = template.getTypeId(id);
        if (typeId == null) {
            return;
        }
        ActionConfig config = this.template.impressionTracker;
        // time is narrowed to int as the map key, and actions for the same time share one list;
        // for example, two calls with time 2000 append two actions under key 2000.
        int timeApi = (int) time;
        if (config.timeActions.get(timeApi) == null) {
            config.timeActions.put(timeApi, new ArrayList<>());
        }
        config.timeActions.get(timeApi).add(new FixedVisibilityAction(visible, typeId));
    }

    @Override
    public void registerTimeTranslateAction(String id, long time, int tx, int ty, int duration) {
        BaseAdInterface.super.registerTimeTranslateAction(id, time, tx, ty, duration);
        // Same keying as registerTimeVisibilityAction, storing a move by tx and ty over duration.
        String typeId = template.getTypeId(id);
        if (typeId == null) {
            return;
        }
        ActionConfig config = this.template.impressionTracker;
        int timeApi = (int) time;
        if (config.timeActions.get(timeApi) == null) {
            config.timeActions.put(timeApi, new ArrayList<>());
        }
        config.timeActions.get(timeApi).add(new FixedTranslateAction(tx, ty, duration, typeId));
    }

    private BaseAdInterface.CustomViewSource customViewSource;

    @Override
    public void setCustomViewSource(BaseAdInterface.CustomViewSource customViewSource) {
        BaseAdInterface.super.setCustomViewSource(customViewSource);
        this.customViewSource = customViewSource;
    }


    /**
     * renderTemplate raises failure or success first, then onShowing, onExposed and show-time
     * ticks from the lifecycle, and onClick, onClose or onInteraction from user input.
     */
    public interface RenderListener {
        void onRenderFailure(int type, String cause);

        void onRenderSuccess();

        void onShowing();

        void onExposed();

        void onClose();

        void onClick();

        void onInteraction(AdUserInteraction type);

        void onShowTimeChanged(int time);
    }
}
