/*
 * Shows a NativeAdTemplate as a full-screen ad inside InterstitialActivity. showInterstitialAd
 * keeps the caller's listener, hands this wrapper to the activity through the static
 * InterstitialActivity.adWrapper field, and starts the activity with no transition.
 * renderIntoContainer installs a render listener that turns template events into
 * InterstitialAdInteractionListener calls, then renders the template into the given container. A
 * user close, a Skip interaction or the auto close each finish the activity. The remaining methods
 * pass straight through to the template.
 */
package com.raldador.templatesdk.ad.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.raldador.templatesdk.ad.api.BaseAdInterface;
import com.raldador.templatesdk.ad.api.InterstitialAd;
import com.raldador.templatesdk.ad.api.VideoInteractionListener;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.layout.Size;
import com.seldenix.ssp.ad.callback.ShowListener;

/**
 * Presents a NativeAdTemplate as an interstitial. InterstitialActivity hosts the ad and gets this
 * wrapper through its static adWrapper field.
 */
public class InterstitialAdWrapper implements InterstitialAd {

    public Activity activity;
    public static int soundEnabled;

    private final NativeAdTemplate delegate;

    private InterstitialAdInteractionListener interactionListener;
    /**
     * Show time at which the ad closes itself; zero or less turns auto close off. The match is by
     * equality, so it fires only on a tick whose showTime is exactly this value.
     */
    private int autoCloseTime;

    public InterstitialAdWrapper(NativeAdTemplate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setAutoCloseTime(int autoCloseTime) {
        this.autoCloseTime = autoCloseTime;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialAdInteractionListener interactionListener) {
        // The render callbacks below call this listener without a null check, so it has to be set
        // before any of them can fire.
        this.interactionListener = interactionListener;
        // Static handoff to the activity started next; a later call replaces the stored wrapper.
        InterstitialActivity.adWrapper = this;
        activity.startActivity(new Intent(activity, InterstitialActivity.class));
        // 关闭切换动画
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The activity passed here is the one the callbacks finish, so it should be the activity that
     * holds the container.
     */
    public void renderIntoContainer(final ViewGroup container, Activity activity) {
        delegate.setRenderListener(new NativeAdTemplate.RenderListener() {
            @Override
            public void onRenderFailure(int code, String message) {
                interactionListener.onRenderFailure(code, message);
            }

            @Override
            public void onRenderSuccess() {
                interactionListener.onRenderSuccess();
            }

            @Override
            public void onShowing() {
                interactionListener.onAdDidShow();
            }

            @Override
            public void onExposed() {

            }

            @Override
            public void onClose() {
                // The user's own close tap.
                interactionListener.onAdClosed(true);
                activity.finish();
            }

            @Override
            public void onClick() {
                interactionListener.onAdClicked();
            }

            @Override
            public void onInteraction(AdUserInteraction type) {
                switch (type) {
                case Skip:
                    // Skip counts as a user close, as the close tap does.
                    interactionListener.onAdClosed(true);
                    activity.finish();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onShowTimeChanged(int showTime) {
                interactionListener.onAdShowTimeDidChange(showTime);
                // Example: with autoCloseTime 5000, the tick with showTime 5000 reports
                // onAdClosed(false), a close the user did not make, and finishes the activity.
                if (autoCloseTime <= 0) {
                    return;
                }
                if (showTime == autoCloseTime) {
                    interactionListener.onAdClosed(false);
                    activity.finish();
                }

            }
        });
        // The template gets the container's pixel width and height converted to dp; before layout
        // both are 0, so the container should already be measured.
        delegate.render(container, Size.of(
                DpUtils.pxToDp(container.getContext(), container.getWidth()),
                DpUtils.pxToDp(container.getContext(), container.getHeight())
        ), activity, true);
    }

    @Override
    public <T extends View> T getElement(String name, Class<T> viewType) {
        return delegate.getElement(name, viewType);
    }

    @Override
    public void replaceElementToContainer(String elementName) {
        delegate.replaceElementToContainer(elementName);
    }

    @Override
    public void setVideoInteractionListener(VideoInteractionListener videoInteractionListener) {
        delegate.setVideoInteractionListener(videoInteractionListener);
    }

    @Override
    public void setFocusListener(ShowListener focusListener) {
        delegate.setFocusListener(focusListener);
    }

    @Override
    public void setMuted(boolean muted) {
        delegate.setMuted(muted);
    }

    @Override
    public void setMutedControlEnable(boolean isControlAction) {
        delegate.setMutedControlEnable(isControlAction);
    }

    @Override
    public void registerTimeVisibilityAction(String id, long showTime, boolean isShow) {
        delegate.registerTimeVisibilityAction(id, showTime, isShow);
    }

    @Override
    public void registerTimeTranslateAction(String id, long showTime, int translateX, int translateY, int duration) {
        delegate.registerTimeTranslateAction(id, showTime, translateX, translateY, duration);
    }

    @Override
    public void setCustomViewSource(BaseAdInterface.CustomViewSource customViewSource) {
        delegate.setCustomViewSource(customViewSource);
    }
}
