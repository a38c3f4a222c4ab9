package com.seldenix.ssp.ad.api.n;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.compat.SDKKeep;
import com.seldenix.ssp.ad.core.base.type.MaterialType;
import com.seldenix.ssp.ad.core.base.type.ReactionType;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生信息流广告
 */
@SDKKeep
public interface SANativeFeedAdData extends SABaseAd {
    /**
     * 设置信息流广告容器是否可以点击
     *
     * @param clickable 是否可以点击
     */
    void setAdContainerClickable(boolean clickable);

    /**
     * 注册交互视图，注册后，信息流广告相关的点击事件将生效
     *
     * @param activity             注册view对应的activity
     * @param containerView        包含所有可点击View的容器
     * @param materialContainer    物料容器
     * @param clickableViews       需要添加点击事件的View列表
     * @param interactionListener 交互状态回调
     */
    void registerInteractionView(Activity activity, View containerView, ViewGroup materialContainer, ArrayList<View> clickableViews, InteractionListener interactionListener);

    /**
     * 设置Video视频监听器
     *
     * @param videoListener 封装的videoListener监听类
     */
    void registerVideoListener(VideoListener videoListener);

    /**
     * 注册app下载监听器
     *
     * @param downloadListener 封装的downloadListener接口类
     */
    void registerDownloadListener(DownloadListener downloadListener);

    /**
     * 获取素材类型
     */
    MaterialType getMaterialType();

    /**
     * 获取交互类型
     */
    ReactionType getReactionType();

    /**
     * 获取尊享标识
     */
    Bitmap getSALogoBitmap();

    /**
     * 获取尊享标识-无文字
     */
    Bitmap getSALogoBitmapWithoutText();

    /**
     * 获取标题
     */
    String getMaterialTittle();

    /**
     * 获取描述文案
     */
    String getMaterialDesc();

    /**
     * 获取Iconurl
     */
    String getMaterialIconUrl();

    /**
     * 获取apk包名
     */
    String getMaterialApkName();

    /**
     * 获取APP的开发者名称
     */
    String getMaterialAppPublisher();

    /**
     * 获取应用版本名
     */
    String getMaterialVersionName();

    /**
     * 获取应用简介
     */
    String getMaterialAppIntro();

    /**
     * 获取应用权限页Url
     */
    String getMaterialPermissionUrl();

    /**
     * 获取应用隐私页Url
     */
    String getMaterialPrivacyUrl();

    /**
     * 获取广告素材url
     */
    List<String> getMaterialImgUrl();

    /**
     * 获取广告素材宽度
     */
    int getMaterialMainImageWidth();

    /**
     * 获取广告素材高度
     */
    int getMaterialMainImageHeight();

    /**
     * 获取视频Url
     * @return 视频Url
     */
    String getMaterialVideoUrl();

    /**
     * 获取视频资源
     *
     * @return View
     */
    View getSAVideoView();

    /**
     * 销毁广告实例
     */
    @Override
    void destroy();

    /**
     * 播放视频
     */
    void playVideo();

    /**
     * 暂停视频
     */
    void pauseVideo();

    /**
     * 重播视频
     */
    void replayVideo();

    /**
     * 停止视频
     */
    void stopVideo();

    /**
     * 调整视频声音大小
     *
     * @param left  左声道声音大小
     * @param right 右声道声音大小
     */
    void setVideoVolume(float left, float right);

    /**
     * 获取视频时长
     *
     * @return 视频时长
     */
    long getVideoDuration();

    /**
     * Passed in through registerInteractionView rather than a setter, so it takes effect only once
     * the views are registered. onDownloadPopChange gets true when the download popup appears and
     * false when it goes away.
     */
    interface InteractionListener {
        /**
         * 展示成功
         */
        void onAdShow();

        /**
         * 点击成功
         */
        void onAdClick();

        /**
         * 广告展示失败
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        void onAdError(int code, String msg);

        /**
         * 是否弹出下载弹窗变化
         *
         * @param show 展示/消失
         */
        void onDownloadPopChange(boolean show);
    }

    /**
     * Registered separately through registerDownloadListener. Download progress arrives as an int
     * in onDownloadProcess; start, failure and completion each have their own callback.
     */
    interface DownloadListener {
        /**
         * 下载进度监听
         *
         * @param progress 当前下载进度
         */
        void onDownloadProcess(int progress);

        /**
         * 下载失败回调
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        void onDownloadFailure(int code, String msg);

        /**
         * 开始下载回调
         */
        void onDownloadStart();

        /**
         * 下载完成回调
         */
        void onDownloadComplete();
    }

    /**
     * Registered through registerVideoListener. onVideoProgressChange carries only the current
     * position, so a caller needing the total must read getVideoDuration() instead. onVideoReady
     * is the point where playback can begin.
     */
    interface VideoListener {
        /**
         * 视频可以播放
         */
        void onVideoReady();

        /**
         * 播放视频广告时回调
         */
        void onVideoStart();

        /**
         * 暂停视频广告时回调
         */
        void onVideoPause();

        /**
         * 视频广告播放完成的回调
         */
        void onVideoEnd();

        /**
         * 视频播放失败
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        void onVideoError(int code, String msg);

        /**
         * 视频广告播放进度
         *
         * @param currentPosition 当前播放进度
         */
        void onVideoProgressChange(long currentPosition);
    }
}
