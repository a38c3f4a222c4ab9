/*
 * Turns NativeAdData into one of four ad kinds, each with its own load method and listener. Every
 * listener receives either onError with a code and message, or a load callback carrying the ready
 * ad object. Interstitial loading also takes an InterstitialAd.Template chosen by the caller.
 * RenderSDK.getTemplateAdLoader returns a new TemplateLoader as the implementation.
 */
package com.raldador.templatesdk.ad.api;

public interface TemplateAdLoader {

    interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(SplashAd splashAd);
    }

    interface ExpressViewAdListener {
        void onError(int code, String message);

        void onExpressViewAdLoad(ExpressViewAd expressViewAd);
    }

    interface RewardAdListener {
        void onError(int code, String message);

        void onRewardAdLoad(RewardAd rewardAd);
    }

    interface InterstitialAdListener {
        void onError(int code, String message);

        /**
         * The parameter is named expressViewAd, but it carries the loaded InterstitialAd.
         */
        void onInterstitialAdLoad(InterstitialAd expressViewAd);
    }

    /**
     * 开屏广告
     * @param splashAd
     * @param adListener
     */
    void loadSplashAd(NativeAdData splashAd, SplashAdListener adListener);
    /**
     * banner 广告
     * @param expressViewAd
     * @param adListener
     */
    void loadExpressViewAd(NativeAdData expressViewAd, ExpressViewAdListener adListener);

    /**
     * 激励广告
     * @param rewardAd
     * @param adListener
     */
    void loadRewardAd(NativeAdData rewardAd, RewardAdListener adListener);


    /**
     * 插屏广告。
     *
     * @param interstitialAd 插屏广告数据.
     * @param template
     * @param adListener
     */
    void loadInterstitialAd(NativeAdData interstitialAd, InterstitialAd.Template template, InterstitialAdListener adListener);

}
