/*
 * Adapts an SDK express feed ad to the public SAExpressFeedAd interface. The interaction listener
 * setter converts SDK events into calls on the caller's listener, and ECPM, render, destroy and ad
 * info are forwarded to the held SDK ad.
 */
package com.seldenix.ssp.ad.adapter;

import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdInteractionListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.seldenix.ssp.ad.bean.YTAdInfo;

public final class ExpressFeedAdWrapper implements SAExpressFeedAd {

    private final com.seldenix.ssp.ad.api.n.SAExpressFeedAd sdkAd;

    public ExpressFeedAdWrapper(final com.seldenix.ssp.ad.api.n.SAExpressFeedAd ad) {
        sdkAd = ad;
    }

    @Override
    public int getAdMode() {
        return 0;
    }

    @Override
    public int getAdInteractionType() {
        return 0;
    }

    @Override
    public String getAdPlatformType() {
        return "";
    }

    @Override
    public String getECPM() {
        return sdkAd.getEcpm();
    }

    @Override
    public void setExpressFeedAdInteractionListener(final SAExpressFeedAdInteractionListener listener) {
        // Render, show, click and close events each map to the caller's listener method of the
        // same meaning. Each call is skipped when the listener is null.
        sdkAd.setInteractionListener(new com.seldenix.ssp.ad.api.n.SAExpressFeedAd.InteractionListener() {

            @Override
            public void onAdShowFailure(final int code, final String msg) {

            }

            @Override
            public void onAdRenderSuccess() {
                if (listener != null) {
                    // The SDK ad's view is passed to the caller at render success, which is the
                    // moment the rendered view becomes available through this wrapper.
                    listener.onRenderSuccess(sdkAd.getAdView());
                }
            }

            @Override
            public void onAdRenderFailure(final int code, final String msg) {
                if (listener != null) {
                    listener.onRenderFail(code, msg);
                }
            }

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdClose() {
                // Close events reach the caller only through this listener; the wrapper keeps no
                // state of its own about them.
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
    }

    @Override
    public void setExpressFeedAdVideoListener(final SAExpressFeedAdVideoListener listener) {

    }

    @Override
    public void render() {
        // The render result comes back through the interaction listener's render success or
        // failure callback.
        sdkAd.render();
    }

    @Override
    public void destroy() {
        sdkAd.destroy();
    }

    @Override
    public YTAdInfo getAdInfo() {
        return sdkAd.getAdInfo();
    }
}
