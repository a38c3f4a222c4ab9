package com.seldenix.ssp.ad.api.splash;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 开屏广告交互回调
 */
@SDKKeep
public interface SASplashAdInteractionListener {
    /**
     * 开屏点击
     */
    void onAdClick();

    /**
     * 开屏曝光成功
     */
    void onAdShow();

    /**
     * 广告计时结束
     */
    void onAdTimeOver();

    /**
     * 用户点击跳过广告
     */
    void onAdSkip();
}
