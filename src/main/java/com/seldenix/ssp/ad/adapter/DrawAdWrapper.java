/*
 * Adapts an SDK draw ad to the public SADrawAd interface by holding the SDK object and forwarding
 * calls to it. Each listener setter installs an SDK-side listener that turns SDK events into calls
 * on the caller's listener, and skips every call when the caller passed null. Render, destroy,
 * ECPM and ad info pass straight through to the SDK ad.
 */
package com.seldenix.ssp.ad.adapter;

import com.seldenix.ssp.ad.api.draw.SADrawAd;
import com.seldenix.ssp.ad.api.draw.SADrawAdInteractionListener;
import com.seldenix.ssp.ad.api.draw.SADrawAdVideoListener;
import com.seldenix.ssp.ad.bean.YTAdInfo;

public final class DrawAdWrapper implements SADrawAd {

    /**
     * Set once in the constructor and read by every forwarding method.
     */
    private final com.seldenix.ssp.ad.api.n.SADrawAd sdkAd;

    public DrawAdWrapper(final com.seldenix.ssp.ad.api.n.SADrawAd ad) {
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
    public final void setDrawAdInteractionListener(final SADrawAdInteractionListener listener) {
        // The caller's listener is captured by this anonymous class. A null listener still
        // installs an SDK listener, one that ignores every event.
        sdkAd.setDrawAdInteractionListener(new com.seldenix.ssp.ad.api.n.SADrawAd.InteractionListener() {

            @Override
            public void onAdRenderSuccess() {
                if (listener != null) {
                    // The SDK's view is fetched only at render success and handed to the caller,
                    // so the rendered view reaches callers through this callback.
                    listener.onRenderSuccess(sdkAd.getAdView());
                }
            }

            @Override
            public void onAdRenderFailure(final int code,
                                          final String msg) {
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
        });
    }

    @Override
    public final void setDrawAdVideoListener(final SADrawAdVideoListener listener) {
        // Some SDK video event names differ from the caller's: start becomes onVideoStartPlay and
        // end becomes onVideoComplete. The other events keep their names and arguments.
        sdkAd.setDrawAdVideoListener(new com.seldenix.ssp.ad.api.n.SADrawAd.VideoListener() {
            @Override
            public void onVideoLoad() {
                if (listener != null) {
                    listener.onVideoLoad();
                }
            }

            @Override
            public void onVideoStart() {
                if (listener != null) {
                    listener.onVideoStartPlay();
                }
            }

            @Override
            public void onVideoPause() {
                if (listener != null) {
                    listener.onVideoPause();
                }
            }

            @Override
            public void onVideoEnd() {
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError(final int code,
                                     final String msg) {
                if (listener != null) {
                    listener.onVideoError(code, msg);
                }
            }

            @Override
            public void onVideoProgressChange(final long currentMS,
                                              final long totalTimeMS) {
                if (listener != null) {
                    // Both progress values pass through unchanged, in milliseconds as the
                    // parameter names state.
                    listener.onVideoProgressChange(currentMS, totalTimeMS);
                }
            }
        });
    }

    @Override
    public final void render() {
        // Starts rendering. Success or failure arrives later through onAdRenderSuccess or
        // onAdRenderFailure of the installed interaction listener.
        sdkAd.render();
    }

    @Override
    public final void destroy() {
        sdkAd.destroy();
    }

    @Override
    public YTAdInfo getAdInfo() {
        return sdkAd.getAdInfo();
    }

}
