package com.seldenix.ssp.ad.api.n;

import android.app.Activity;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 插屏广告实例
 */
@SDKKeep
public interface SAInterstitialAd extends SABaseAd{
    /**
     * 显示插屏广告
     * @param activity activity实例
     */
    public void showInterstitialAdInActivity(Activity activity);

    /**
     * 设置交互状态回调
     *
     * @param listener 状态回调
     */
    public void setInterstitialAdInteractionListener(InteractionListener listener);

    /**
     * 广告交互相关的回调接口
     */
    public interface InteractionListener {
        /**
         * 点击成功
         */
        void onAdClick();

        /**
         * 展示成功
         */
        void onAdShow();

        /**
         * 跳过视频广告
         */
        void onSkippedVideo();

        /**
         * 广告关闭
         */
        void onAdDismiss();

        /**
         * 广告展示异常处理
         * @param code 错误代码
         * @param msg 错误信息
         */
        void onAdError(int code, String msg);
    }
}
