package com.seldenix.ssp.ad.api;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 原生信息流广告的曝光与点击回调
 */
@SDKKeep
public interface NMNativeADEventListener {
    /**
     * 广告曝光
     */
    void onAdExposed();

    /**
     * 广告被点击
     */
    void onAdClicked();
}
