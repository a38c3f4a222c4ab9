/*
 * Adapts an SDK splash ad to the public SASplashAd interface. The interaction listener setter
 * converts SDK click, show, time-over, skip and show-failure events into calls on the caller's
 * listener, each skipped when the listener is null. ECPM, destroy and ad info are forwarded to the
 * held SDK ad.
 */
package com.seldenix.ssp.ad.adapter;

import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdInteractionListener;
import com.seldenix.ssp.ad.bean.YTAdInfo;

public final class SplashAdWrapper implements SASplashAd {

    private com.seldenix.ssp.ad.api.n.SASplashAd sdkAd;

    public SplashAdWrapper(final com.seldenix.ssp.ad.api.n.SASplashAd ad) {
        sdkAd = ad;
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
    public final void setSplashAdInteractionListener(final SASplashAdInteractionListener listener) {
        // Click, show, time-over and skip map one-to-one to the caller's listener methods.
        sdkAd.setSplashAdInteractionListener(new com.seldenix.ssp.ad.api.n.SASplashAd.InteractionListener() {
            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdTimeOver() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }

            @Override
            public void onAdSkip() {
                if (listener != null) {
                    listener.onAdSkip();
                }
            }

            @Override
            public void onShowFailure(final int code, final String msg) {
                // a failed show is reported to the caller as the ad time running out
                if (listener != null) {
                    // The code and message are not passed on, so a caller cannot tell a failed
                    // show from a normal timeout.
                    listener.onAdTimeOver();
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Destroys the underlying SDK splash ad.
        sdkAd.destroy();
    }

    @Override
    public YTAdInfo getAdInfo() {
        return sdkAd.getAdInfo();
    }
}
