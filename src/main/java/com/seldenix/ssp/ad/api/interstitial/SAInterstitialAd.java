package com.seldenix.ssp.ad.api.interstitial;

import com.seldenix.ssp.ad.api.BaseAllianceAd;
import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 插屏广告实例
 */
@SDKKeep
public interface SAInterstitialAd extends BaseAllianceAd {
    /**
     * 设置交互状态回调
     */
    void setInterstitialAdInteractionListener(SAInterstitialAdInteractionListener listener);

    /**
     * 设置视频状态回调
     */
    void setInterstitialAdVideoListener(SAInterstitialAdVideoListener listener);
}
