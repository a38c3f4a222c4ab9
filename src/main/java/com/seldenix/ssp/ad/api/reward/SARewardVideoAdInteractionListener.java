/*
 * Callbacks a rewarded video ad reports to its host: show, close, click, playback finished or
 * failed, and the reward check, whose outcome arrives as a RewardInfo.
 */
package com.seldenix.ssp.ad.api.reward;

import com.seldenix.ssp.ad.bean.RewardInfo;
import com.seldenix.ssp.ad.compat.SDKKeep;

@SDKKeep
public interface SARewardVideoAdInteractionListener {
    /**
     * 激励视频广告展示
     */
    void onAdShow();
    /**
     * 激励视频广告关闭
     */
    void onAdClose();
    /**
     * 视频播放完毕
     */
    void onVideoComplete();
    /**
     * 激励视频播放失败
     */
    void onVideoError();
    /**
     * 点击激励广告
     */
    void onAdClick();
    /**
     * 奖励校验结果回调
     * @param rewardInfo 奖励信息
     */
    void onRewardVerify(RewardInfo rewardInfo);
}
