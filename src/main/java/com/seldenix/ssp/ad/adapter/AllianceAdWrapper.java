/*
 * Adapts one ad SDK's load manager to the SAAllianceAd interface. Each load method builds an
 * SAScene from the SAAllianceAdParams, starts the matching load on SAAdSDK.getLoadManager(), and
 * relays the outcome to the caller's listener, wrapping any returned ad in a caller-facing
 * wrapper. Every successful load also stores the raw SDK ad in coreAd, and the show and bidding
 * methods later read that field. A caller must therefore load first and then show or report
 * bidding, and only the most recently loaded ad is kept. Each show method acts only when coreAd
 * has the type it expects.
 */
package com.seldenix.ssp.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceNativeFeedAdData;
import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.seldenix.ssp.ad.api.draw.SADrawAdLoadListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.api.n.SAAdLoadManager;
import com.seldenix.ssp.ad.api.n.SAAdSDK;
import com.seldenix.ssp.ad.api.n.SABannerAd;
import com.seldenix.ssp.ad.api.n.SADrawAd;
import com.seldenix.ssp.ad.api.n.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.n.SAInterstitialAd;
import com.seldenix.ssp.ad.api.n.SANativeFeedAdData;
import com.seldenix.ssp.ad.api.n.SARewardAd;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.api.n.SASplashAd;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.seldenix.ssp.ad.api.stream.SAStreamAdLoadListener;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdLoadListener;
import com.seldenix.ssp.ad.core.impl.BaseAdImpl;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;

import java.util.ArrayList;
import java.util.HashMap;

public final class AllianceAdWrapper implements SAAllianceAd {

    /**
     * Captured at construction and read only by showSplash; showInterstitial and showRewardAd use
     * the Activity passed to them instead.
     */
    private Activity activity;
    /**
     * Holds the last ad delivered by any successful load and stays null until one succeeds. Each
     * onSuccess replaces it: loading a splash and then an interstitial leaves only the
     * interstitial here, so a later showSplash finds no SASplashAd and does nothing.
     */
    BaseAdImpl coreAd;

    public AllianceAdWrapper(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void loadSASplashAd(final SAAllianceAdParams adParams, final ViewGroup container, final int
            imageUrlType, final SASplashAdLoadListener listener) {
        // The splash scene takes the express view size exactly as given, with no check for zero.
        // Express feed loading, by contrast, only sets a size when one is positive.
        SAScene scene = new SAScene.Builder()
                .setPosId(adParams.getPosId())
                .setVideoMuted(adParams.getMute())
                .setExpressViewSize(adParams.getExpressViewAcceptedWidth(), adParams.getExpressViewAcceptedHeight())
                .setEnableShake(adParams.isEnableShake())
                .build();
        // The outcome arrives later through this listener. A failure forwards the SDK's code and
        // message to the caller unchanged.
        SAAdSDK.getLoadManager().loadSplashAd(scene, new SAAdLoadManager.LoadListener() {
            @Override
            public void onFailure(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onSuccess(Object result) {
                // The cast relies on the load manager delivering an SASplashAd for a splash load.
                // The same object is kept raw in coreAd for showSplash and the bidding calls, and
                // a wrapped copy goes to the caller.
                SASplashAd ad = (SASplashAd) result;
                coreAd = (BaseAdImpl) ad;
                listener.onSplashAdLoad(new SplashAdWrapper(ad));
            }
        });
    }

    @Override
    public void loadSABannerAd(final SAAllianceAdParams adParams, final ViewGroup container, final
    SABannerAdLoadListener listener) {
        // Banner loads make no SDK request at all: the listener at once receives error 500011 with
        // a message that points callers to the native ad type. This method never delivers a
        // banner.
        listener.onError(500011, "Banner广告类型于4.6.0版本开始不在支持广告填充，如需继续使用Banner广告类型，直接使用原生广告类型替换Banner即可");
    }

    @Override
    public void loadSAUnifiedFeedAd(final SAAllianceAdParams adParams, final SAUnifiedFeedAdLoadListener listener) {

    }

    @Override
    public void loadSAExpressFeedAd(final SAAllianceAdParams adParams, final ViewGroup container, final
    SAExpressFeedAdLoadListener listener) {
        SAScene.Builder sceneBuilder = new SAScene.Builder()
                .setPosId(adParams.getPosId())
                .setVideoMuted(adParams.getMute())
                .setEnableShake(adParams.isEnableShake());
        // Express view size wins whenever either of its sides is positive, and the image size is
        // the fallback. For example, express 0x0 with image 320x180 sets (320,180), while express
        // 0x200 sets (0,200) and ignores the image. If all four values are zero or less, no size
        // is set.
        if (adParams.getExpressViewAcceptedWidth() > 0 || adParams.getExpressViewAcceptedHeight() > 0) {
            sceneBuilder.setExpressViewSize(adParams.getExpressViewAcceptedWidth(), adParams.getExpressViewAcceptedHeight());
        } else if (adParams.getImageAcceptedWidth() > 0 || adParams.getImageAcceptedHeight() > 0) {
            sceneBuilder.setExpressViewSize(adParams.getImageAcceptedWidth(), adParams.getImageAcceptedHeight());
        }
        // The scene is built only here, after the optional size has been applied to the builder.
        SAAdSDK.getLoadManager().loadExpressFeedAd(sceneBuilder.build(), new SAAdLoadManager.LoadListener() {
            @Override
            public void onFailure(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onSuccess(Object result) {
                SAExpressFeedAd ad = (SAExpressFeedAd) result;
                coreAd = (BaseAdImpl) ad;
                // The listener expects a list, so the single ad from the SDK is wrapped and sent
                // as a one-element list.
                ArrayList<com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd> adList = new ArrayList<>();
                adList.add(new ExpressFeedAdWrapper(ad));
                listener.onExpressFeedAdLoad(adList);
            }
        });
    }

    @Override
    public void loadSAInterstitialAd(final SAAllianceAdParams adParams, final SAInterstitialAdLoadListener listener) {
        // The interstitial scene carries no view size, unlike the splash, native and draw scenes.
        SAScene scene = new SAScene.Builder()
                .setPosId(adParams.getPosId())
                .setVideoMuted(adParams.getMute())
                .setEnableShake(adParams.isEnableShake())
                .build();
        SAAdSDK.getLoadManager().loadInterstitialAd(scene, new SAAdLoadManager.LoadListener() {
            @Override
            public void onFailure(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onSuccess(Object result) {
                SAInterstitialAd ad = (SAInterstitialAd) result;
                coreAd = (BaseAdImpl) ad;
                listener.onInterstitialAdLoad(new InterstitialAdWrapper(ad));
            }
        });
    }

    @Override
    public void loadSARewardAd(final SAAllianceAdParams adParams, final SARewardVideoAdLoadListener listener) {
        // The reward scene is the only one that also passes the user id and extra info from the
        // params.
        SAScene scene = new SAScene.Builder()
                .setPosId(adParams.getPosId())
                .setVideoMuted(adParams.getMute())
                .setUserId(adParams.getUserId())
                .setExtraInfo(adParams.getExtraInfo())
                .setEnableShake(adParams.isEnableShake())
                .build();
        SAAdSDK.getLoadManager().loadRewardAd(scene, new SAAdLoadManager.LoadListener() {
            @Override
            public void onFailure(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onSuccess(Object result) {
                SARewardAd ad = (SARewardAd) result;
                coreAd = (BaseAdImpl) ad;
                listener.onRewardVideoAdLoad(new RewardVideoAdWrapper(ad));
            }
        });
    }

    @Override
    public void loadSAStreamAd(final SAAllianceAdParams adParams, final SAStreamAdLoadListener listener) {

    }

    @Override
    public void loadSANativeFeedAd(final SAAllianceAdParams adParams, final SANativeFeedAdLoadListener listener) {
        // With a null listener the method returns before any load starts, so no callback fires and
        // coreAd keeps its previous value.
        if (listener == null) {
            return;
        }
        SAScene scene = new SAScene.Builder()
                .setPosId(adParams.getPosId())
                .setVideoMuted(adParams.getMute())
                .setExpressViewSize(adParams.getExpressViewAcceptedWidth(), adParams.getExpressViewAcceptedHeight())
                .setEnableShake(adParams.isEnableShake())
                .build();
        SAAdSDK.getLoadManager().loadNativeFeedAdData(scene, new SAAdLoadManager.LoadListener() {
            @Override
            public void onFailure(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onSuccess(Object result) {
                SANativeFeedAdData ad = (SANativeFeedAdData) result;
                coreAd = (BaseAdImpl) ad;
                // The native ad is wrapped in SAAllianceNativeFeedAdData rather than in an adapter
                // class from this package.
                listener.onNativeFeedAdLoad(new SAAllianceNativeFeedAdData(ad));
            }
        });
    }

    @Override
    public void loadSADrawAd(SAAllianceAdParams adParams, SADrawAdLoadListener listener) {
        // Same early return as the native loader: a null listener means nothing is loaded.
        if (listener == null) {
            return;
        }
        SAScene scene = new SAScene.Builder()
                .setPosId(adParams.getPosId())
                .setVideoMuted(adParams.getMute())
                .setExpressViewSize(adParams.getExpressViewAcceptedWidth(), adParams.getExpressViewAcceptedHeight())
                .setEnableShake(adParams.isEnableShake())
                .build();
        SAAdSDK.getLoadManager().loadDrawAd(scene, new SAAdLoadManager.LoadListener() {
            @Override
            public void onFailure(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onSuccess(Object result) {
                SADrawAd ad = (SADrawAd) result;
                coreAd = (BaseAdImpl) ad;
                listener.onDrawAdLoad(new DrawAdWrapper(ad));
            }
        });
    }

    @Override
    public void showSplash(ViewGroup container) {
        // instanceof is also false when coreAd is null, so calling this before a splash load
        // succeeds does nothing. The container and the constructor's Activity are handed to the
        // SDK ad.
        if (coreAd instanceof SASplashAd) {
            ((SASplashAd) coreAd).showSplashAdInContainer(container, activity);
        }
    }

    @Override
    public void showBanner(ViewGroup container) {
        if (coreAd instanceof SABannerAd) {
            // The ad's view is added to the container only when coreAd is an SABannerAd.
            container.addView(((SABannerAd) coreAd).getAdView());
        }
    }

    @Override
    public void showFeedAd(final ViewGroup container) {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void showInterstitial(Activity activity) {
        // Shows in the Activity given here, which shadows the field, and does nothing unless the
        // last loaded ad is an interstitial.
        if (coreAd instanceof SAInterstitialAd) {
            ((SAInterstitialAd) coreAd).showInterstitialAdInActivity(activity);
        }
    }

    @Override
    public void showRewardAd(Activity activity) {
        // Shows in the Activity given here, and does nothing unless the last loaded ad is a reward
        // ad.
        if (coreAd instanceof SARewardAd) {
            ((SARewardAd) coreAd).showRewardAdInActivity(activity);
        }
    }

    @Override
    public void reportBiddingSucceed(boolean isSucceed) {

    }

    @Override
    public void notifyBiddingWin(float price, CurrencyEnum currency, AdnTypeEnum adnType, HashMap<String, Object> extra) {
        // A bidding win goes to whichever ad loaded last. If nothing has loaded yet, the report is
        // silently dropped.
        if (coreAd != null) {
            coreAd.notifyBiddingWin(price, currency, adnType, extra);
        }
    }

    @Override
    public void notifyBiddingLose(float price, CurrencyEnum currency, AdnTypeEnum adnType, LoseReasonEnum loseReason, HashMap<String
            , Object> extra) {
        // Same routing as notifyBiddingWin, with the lose reason passed through as well.
        if (coreAd != null) {
            coreAd.notifyBiddingLose(price, currency, adnType, loseReason, extra);
        }
    }
}
