package com.seldenix.ssp.ad.api.reward;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 激励视频广告加载回调
 */
@SDKKeep
public interface SARewardVideoAdLoadListener {
    /**
     * 广告加载失败
     */
    void onError(int code, String msg);

    /**
     * 激励视频广告加载成功
     */
    void onRewardVideoAdLoad(SARewardVideoAd ad);
}
