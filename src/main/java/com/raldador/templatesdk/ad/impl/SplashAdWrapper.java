/*
 * Renders a NativeAdTemplate as a splash ad in the caller's own container, at the size set by
 * setAdSize. It forwards template events to a SplashAdInteractionListener. Show time counts down
 * from duration, 5000 by default, and the close is reported when a tick reaches duration exactly.
 * The other methods pass straight through to the template.
 */
package com.raldador.templatesdk.ad.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.raldador.templatesdk.ad.api.BaseAdInterface;
import com.raldador.templatesdk.ad.api.SplashAd;
import com.raldador.templatesdk.ad.api.VideoInteractionListener;
import com.raldador.templatesdk.re.layout.Size;
import com.seldenix.ssp.ad.callback.ShowListener;

public class SplashAdWrapper implements SplashAd {

    /**
     * Stays null until setAdSize is called, and showAd passes it to render unchanged, with no px
     * to dp conversion.
     */
    private Size adSize;
    /**
     * Read again on each tick, so a setDuration call made while the ad is showing changes the
     * countdown that is running.
     */
    private int duration = 5000;
    private SplashAdInteractionListener interactionListener;

    private final NativeAdTemplate delegate;

    public SplashAdWrapper(NativeAdTemplate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setAdSize(int width, int height) {
        this.adSize = Size.of(width, height);
    }

    @Override
    public void showAd(ViewGroup container, Activity activity, SplashAdInteractionListener listener) {
        this.interactionListener = listener;

        delegate.setRenderListener(new NativeAdTemplate.RenderListener() {
            @Override
            public void onRenderFailure(int code, String message) {
                listener.onRenderFailure(code, message);
            }

            @Override
            public void onRenderSuccess() {
                listener.onRenderSuccess();
            }

            @Override
            public void onShowing() {
                listener.onAdDidShow();
            }

            @Override
            public void onClose() {
                listener.onAdClosed();
            }

            @Override
            public void onClick() {
                listener.onAdClicked();
            }

            @Override
            public void onInteraction(AdUserInteraction type) {
                switch (type) {
                    // A skip is only reported here; nothing in this wrapper removes the ad or
                    // reports a close.
                    case Skip:
                        listener.onAdSkipped();
                        break;
                    default:break;
                }
            }

            @Override
            public void onExposed() {
                listener.onAdDidExposure();
            }

            @Override
            public void onShowTimeChanged(int showTime) {
                // Example: with duration 5000, showTime 3000 reports 2000 left, and showTime 5000
                // reports 0 and then onAdClosed. Later ticks only report the show time.
                int duration = SplashAdWrapper.this.duration;
                listener.onAdShowTimeDidChange(showTime);
                if (showTime <= duration) {
                    listener.onAdLifetimeChange(duration - showTime);
                    if (showTime == duration) {
                        listener.onAdClosed();
                    }
                }
            }
        });

        delegate.render(container, adSize, activity, true);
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
