package com.seldenix.ssp.ad.api.banner;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * Banner广告加载回调
 */
@SDKKeep
public interface SABannerAdLoadListener {
    /**
     * 广告加载失败
     */
    void onError(int code, String msg);
}
