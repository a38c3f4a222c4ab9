package com.seldenix.ssp.ad.api.nativead;

import com.seldenix.ssp.ad.api.SAAllianceNativeFeedAdData;
import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 原生信息流广告加载回调
 */
@SDKKeep
public interface SANativeFeedAdLoadListener {
    /**
     * 广告加载失败
     */
    void onError(int code, String msg);

    /**
     * 原生信息流广告加载成功
     */
    void onNativeFeedAdLoad(SAAllianceNativeFeedAdData adData);
}
