package com.seldenix.ssp.ad.api.draw;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * Draw广告视频回调
 */
@SDKKeep
public interface SADrawAdVideoListener {
    /**
     * 视频文件加载成功
     */
    void onVideoLoad();

    /**
     * 视频开始播放
     */
    void onVideoStartPlay();

    /**
     * 视频暂停播放
     */
    void onVideoPause();

    /**
     * 视频播放完成
     */
    void onVideoComplete();

    /**
     * 视频播放出错
     */
    void onVideoError(int code, String msg);

    /**
     * 视频播放进度，单位毫秒
     */
    void onVideoProgressChange(long current, long total);
}
