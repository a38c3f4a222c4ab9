package com.seldenix.ssp.ad.api.n;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * Both overloads require a non-null container; the second also passes the host Activity.
 * onAdTimeOver and onAdSkip tell a finished countdown apart from a user skip.
 */
@SDKKeep
public interface SASplashAd extends SABaseAd {
    /**
     * 展示开屏广告
     *
     * @param container 广告容器，不可为空
     */
    public void showSplashAdInContainer(ViewGroup container);

    /**
     * 展示开屏广告
     *
     * @param container 广告容器，不可为空
     */
    public void showSplashAdInContainer(ViewGroup container, Activity hostActivity);

    /**
     * 设置交互状态回调
     *
     * @param listener 状态回调
     */
    public void setSplashAdInteractionListener(InteractionListener listener);

    /**
     * 广告交互相关的回调接口
     */
    public interface InteractionListener {
        /**
         * 开屏点击
         */
        void onAdClick();

        /**
         * 开屏曝光成功后回调
         */
        void onAdShow();

        /**
         * 广告计时结束
         */
        void onAdTimeOver();

        /**
         * 用户主动点击跳过广告时回调
         */
        void onAdSkip();

        /**
         * 广告展示过程中出现异常的回调
         *
         * @param code 错误代码
         * @param msg  错误消息
         */
        void onShowFailure(int code, String msg);
    }
}
