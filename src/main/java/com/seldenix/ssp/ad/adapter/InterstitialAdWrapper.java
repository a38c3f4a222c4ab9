/*
 * Adapts an SDK interstitial ad to the public SAInterstitialAd interface. The interaction listener
 * setter forwards click, show, skip, dismiss and error events to the caller, while ECPM, destroy
 * and ad info pass straight through to the held SDK ad.
 */
package com.seldenix.ssp.ad.adapter;

import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdVideoListener;
import com.seldenix.ssp.ad.bean.YTAdInfo;

public final class InterstitialAdWrapper implements SAInterstitialAd {

    private com.seldenix.ssp.ad.api.n.SAInterstitialAd sdkAd;

    public InterstitialAdWrapper(final com.seldenix.ssp.ad.api.n.SAInterstitialAd ad) {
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
    public final void setInterstitialAdInteractionListener(final SAInterstitialAdInteractionListener listener) {
        // Each callback calls the listener directly with no null check, so the listener given here
        // must not be null. Event names and the error code and message are forwarded as they are.
        sdkAd.setInterstitialAdInteractionListener(new com.seldenix.ssp.ad.api.n.SAInterstitialAd.InteractionListener() {
            @Override
            public void onAdClick() {
                listener.onAdClick();
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }

            @Override
            public void onAdDismiss() {
                listener.onAdDismiss();
            }

            @Override
            public void onAdError(final int code, final String msg) {
                listener.onAdError(code, msg);
            }
        });
    }

    @Override
    public void setInterstitialAdVideoListener(final SAInterstitialAdVideoListener listener) {

    }

    @Override
    public void destroy() {
        // Destroys the underlying SDK ad; the wrapper itself holds nothing else to release.
        sdkAd.destroy();
    }

    @Override
    public YTAdInfo getAdInfo() {
        return sdkAd.getAdInfo();
    }
}
