/*
 * Adapts a NativeAdTemplate to the ExpressViewAd interface. showAd installs a RenderListener that
 * turns the renderer's callbacks into calls on the caller's AdInteractionListener. It then
 * resolves the size in dp and starts rendering with useViewController false, so the renderer
 * tracks visibility through a SlideVisibleAd. setAdSize only takes effect when called before
 * showAd. Element lookup, container replacement and the video listener pass straight to the
 * renderer.
 */
package com.raldador.templatesdk.ad.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.raldador.templatesdk.ad.api.ExpressViewAd;
import com.raldador.templatesdk.ad.api.VideoInteractionListener;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.layout.Size;

public class ExpressAdWrapper implements ExpressViewAd {
    private final NativeAdTemplate renderer;
    /**
     * Requested size in dp; 0 means not set, and showAd then measures the container instead.
     */
    private int adWidth;
    private int adHeight;
    private AdInteractionListener interactionListener;

    public ExpressAdWrapper(NativeAdTemplate ad) {
        this.renderer = ad;
    }

    @Override
    public void setAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    @Override
    public void showAd(ViewGroup viewGroup, Activity activity, AdInteractionListener listener) {
        this.interactionListener = listener;
        // The listener must be installed before render, because the renderer reports failure and
        // success through it without a null check.
        this.renderer.setRenderListener(new NativeAdTemplate.RenderListener() {
            @Override
            public void onRenderFailure(int type, String cause) {
                listener.onRenderFailure(type, cause);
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
            public void onExposed() {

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
                    // A Close arriving as an interaction reaches the same onAdClosed as onClose.
                    case Close:
                        listener.onAdClosed();
                        break;
                }
            }

            @Override
            public void onShowTimeChanged(int showTime) {

            }
        });

        // 没有宽高时自动取容器的大小
        int width = this.adWidth;
        // A container not yet laid out reports 0 px; if that converts to 0, NativeAdTemplate
        // replaces the non-positive size with the display size.
        if (this.adWidth == 0) {
            width = DpUtils.pxToDp(viewGroup.getContext(), viewGroup.getWidth());
        }
        int height = this.adHeight;
        if (this.adHeight == 0) {
            height = DpUtils.pxToDp(viewGroup.getContext(), viewGroup.getHeight());
        }
        // false selects the SlideVisibleAd lifecycle in NativeAdTemplate.renderTemplate.
        this.renderer.render(viewGroup, Size.of(width, height), activity, false);
    }

    @Override
    public <T extends View> T getElement(String id, Class<T> clazz) {
        return renderer.getElement(id, clazz);
    }

    @Override
    public void replaceElementToContainer(String id) {
        this.renderer.replaceElementToContainer(id);
    }

    @Override
    public void setVideoInteractionListener(VideoInteractionListener videoInteractionListener) {
        this.renderer.setVideoInteractionListener(videoInteractionListener);
    }
}
