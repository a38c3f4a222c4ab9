package com.seldenix.ssp.ad.api.interstitial;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 插屏广告交互回调
 */
@SDKKeep
public interface SAInterstitialAdInteractionListener {
    /**
     * 点击成功
     */
    void onAdClick();

    /**
     * 展示成功
     */
    void onAdShow();

    /**
     * 跳过视频广告
     */
    void onSkippedVideo();

    /**
     * 广告关闭
     */
    void onAdDismiss();

    /**
     * 广告展示异常
     */
    void onAdError(int code, String msg);
}
