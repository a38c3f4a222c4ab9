package com.seldenix.ssp.ad.api.reward;

import com.seldenix.ssp.ad.api.BaseAllianceAd;
import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 激励视频广告实例
 */
@SDKKeep
public interface SARewardVideoAd extends BaseAllianceAd {
    /**
     * 设置交互状态回调
     */
    void setRewardVideoAdInteractionListener(SARewardVideoAdInteractionListener listener);
}
