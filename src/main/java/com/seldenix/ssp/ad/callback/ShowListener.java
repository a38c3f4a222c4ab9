/*
 * Callback reporting a changing second count and whether a view is shown.
 */
package com.seldenix.ssp.ad.callback;

public interface ShowListener {
    /**
     * 获取秒数
     */
    void onShowTimeDidChange(int second);

    /**
     * 获取当前播放状态
     */
    void onViewShowStatusChange(boolean isShow);
}
