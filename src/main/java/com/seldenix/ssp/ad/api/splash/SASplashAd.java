package com.seldenix.ssp.ad.api.splash;

import com.seldenix.ssp.ad.api.BaseAllianceAd;
import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 开屏广告实例
 */
@SDKKeep
public interface SASplashAd extends BaseAllianceAd {
    /**
     * 设置交互状态回调
     */
    void setSplashAdInteractionListener(SASplashAdInteractionListener listener);
}
