package com.seldenix.ssp.ad.api.draw;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * Draw广告加载回调
 */
@SDKKeep
public interface SADrawAdLoadListener {
    /**
     * 广告加载失败
     */
    void onError(int code, String msg);

    /**
     * Draw广告加载成功
     */
    void onDrawAdLoad(SADrawAd ad);
}
