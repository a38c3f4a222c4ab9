package com.seldenix.ssp.ad.api.n;

import android.app.Activity;

import com.seldenix.ssp.ad.bean.RewardInfo;
import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 激励广告
 */
@SDKKeep
public interface SARewardAd extends SABaseAd {

    /**
     * 显示激励视频广告
     *
     * @param activity 激励视频播放的窗口
     */
    public void showRewardAdInActivity(Activity activity);

    /**
     * 设置回调监听
     *
     * @param listener 监听器
     */
    public void setRewardAdInteractionListener(InteractionListener listener);

    /**
     * The reward arrives in onAdRewardVerify as a RewardInfo. There is no separate video-complete
     * callback, unlike SARewardVideoAdInteractionListener.
     */
    public interface InteractionListener {
        /**
         * 展示成功
         */
        void onAdShow();

        /**
         * 广告关闭
         */
        void onAdClose();

        /**
         * 点击成功
         */
        void onAdClick();

        /**
         * 视频播放异常
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        void onAdError(int code, String msg);

        /**
         * 奖励验证成功后回调
         * @param rewardInfo 激励信息
         */
        void onAdRewardVerify(RewardInfo rewardInfo);
    }

}
