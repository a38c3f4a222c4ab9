package com.seldenix.ssp.ad.api.splash;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 开屏广告加载回调
 */
@SDKKeep
public interface SASplashAdLoadListener {
    /**
     * 广告加载失败
     */
    void onError(int code, String msg);

    /**
     * 开屏广告加载成功
     */
    void onSplashAdLoad(SASplashAd ad);
}
