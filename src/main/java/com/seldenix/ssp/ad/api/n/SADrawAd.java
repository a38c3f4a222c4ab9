package com.seldenix.ssp.ad.api.n;

import android.view.View;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * Draw广告实例
 */
@SDKKeep
public interface SADrawAd extends SABaseAd {
    /**
     * 渲染广告
     */
    void render();

    /**
     * 设置交互状态回调
     *
     * @param listener 状态回调
     */
    void setDrawAdInteractionListener(InteractionListener listener);

    /**
     * 设置广告视频状态回调
     *
     * @param listener 状态回调
     */
    void setDrawAdVideoListener(VideoListener listener);

    /**
     * 获取广告视图
     */
    View getAdView();

    /**
     * Unlike the banner and feed listeners, this has no close or show-failure callback, so render
     * failure is the only error reported here.
     */
    interface InteractionListener {
        /**
         * 广告渲染成功
         */
        void onAdRenderSuccess();

        /**
         * 广告渲染失败
         */
        void onAdRenderFailure(int errorCode, String msg);

        /**
         * 广告展示成功
         */
        void onAdShow();

        /**
         * 广告点击成功
         */
        void onAdClick();
    }

    /**
     * onVideoProgressChange reports both the current position and the total, unlike the native
     * feed VideoListener, which reports only the current position.
     */
    interface VideoListener {
        /**
         * 视频文件加载成功
         */
        void onVideoLoad();

        /**
         * 视频播放开始
         */
        void onVideoStart();

        /**
         * 视频暂停播放
         */
        void onVideoPause();

        /**
         * 广告视频播放结束
         */
        void onVideoEnd();

        /**
         * 播放视频出错
         *
         * @param code 错误码
         * @param msg 错误描述
         */
        void onVideoError(int code, String msg);

        /**
         * 播放过程回调
         * @param currentDuration 当前播放进度
         * @param duration 总进度
         */
        void onVideoProgressChange(long currentDuration, long duration);
    }
}
