/*
 * BaseAd calls this interface, only when its adEventListener field is set, with forwarded template
 * video events and with download status changes; AdActivity also sends it back presses. Only
 * onAdPlayTime has a default, so an implementer must write every other method.
 */
package com.seldenix.ssp.ad.core.base;

import com.seldenix.ssp.ad.core.base.type.DownloadStatus;

/**
 * The video, window and download events of a full-screen ad.
 */
public interface AdEventListener {

    /** 视频素材就绪 */
    void onAdReady();

    /** 视频已准备好播放 */
    void onVideoPrepared();

    /** 视频播放结束 */
    void onVideoEnd();

    void onVideoPaused();

    void onVideoPlaying();

    /** 视频播放出错 */
    void onVideoError(int code);

    void onAdSizeChange(int width, int height);

    void onAdShow();

    void onAdClose();

    /** 点击视频 */
    void onVideoClick();

    /** 返回键 */
    void onBackPressed();

    void onDownloadStatusChanged(DownloadStatus status, int progress, long current, long total);

    /** 视频已播放时长，单位: 毫秒 */
    default void onAdPlayTime(int timeMs) {
    }
}
