package com.seldenix.ssp.ad.api.n;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 广告管理接口
 */
@SDKKeep
public interface SAAdLoadManager {

    /**
     * 拉Spalsh广告
     *
     * @param scene    广告配置
     * @param listener 状态回调
     */
    void loadSplashAd(SAScene scene, LoadListener<SASplashAd> listener);

    /**
     * 拉Banner广告
     *
     * @param scene    广告配置
     * @param listener 状态回调
     */
    void loadBannerAd(SAScene scene, LoadListener<SABannerAd> listener);

    /**
     * 拉自渲染信息流广告
     *
     * @param scene    广告配置
     * @param listener 状态回调
     */
    void loadExpressFeedAd(SAScene scene, LoadListener<SAExpressFeedAd> listener);

    /**
     * 拉插屏广告
     *
     * @param scene    广告配置
     * @param listener 状态回调
     */
    void loadInterstitialAd(SAScene scene, LoadListener<SAInterstitialAd> listener);

    /**
     * 拉激励广告
     *
     * @param scene    广告配置
     * @param listener 状态回调
     */
    void loadRewardAd(SAScene scene, LoadListener<SARewardAd> listener);

    /**
     * 拉原生广告
     *
     * @param scene    广告配置
     * @param listener 状态回调
     */
    void loadNativeFeedAdData(SAScene scene, LoadListener<SANativeFeedAdData> listener);

    /**
     * 拉Draw广告
     *
     * @param scene    广告配置
     * @param listener 状态回调
     */
    void loadDrawAd(SAScene scene, LoadListener<SADrawAd> listener);

    /**
     * Result is the ad type being loaded, such as SASplashAd for loadSplashAd, so onSuccess hands
     * over a ready-to-use ad instance of that type.
     */
    interface LoadListener<Result> {
        void onSuccess(Result data);

        /**
         * A failed load gives only an error code and message, with no ad instance.
         */
        void onFailure(int errorCode, String msg);
    }
}
