package com.seldenix.ssp.ad.api.n;

import android.view.View;

/**
 * Banner广告实例
 */
public interface SABannerAd extends SABaseAd {
    /**
     * 渲染广告实例
     */
    void render();

    /**
     * 获取广告视图
     */
    View getAdView();

    /**
     * 设置交互状态回调
     *
     * @param listener 状态回调
     */
    void setInteractionListener(InteractionListener listener);

    /**
     * 广告交互相关的回调接口
     */
    interface InteractionListener {
        /**
         * 广告渲染成功
         */
        void onAdRenderSuccess();

        /**
         * 广告渲染失败
         */
        void onAdRenderFailure(int code, String msg);

        /**
         * 展示成功
         */
        void onAdShow();

        /**
         * 点击成功
         */
        void onAdClick();

        /**
         * 广告关闭
         */
        void onAdClose();

        /**
         * 广告展示失败
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        void onAdShowFailure(int code, String msg);
    }
}
