package com.seldenix.ssp.ad.api.interstitial;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 插屏广告加载回调
 */
@SDKKeep
public interface SAInterstitialAdLoadListener {
    /**
     * 广告加载失败
     */
    void onError(int code, String msg);

    /**
     * 插屏广告加载成功
     */
    void onInterstitialAdLoad(SAInterstitialAd ad);
}
