package com.seldenix.ssp.ad.api.draw;

import android.view.View;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * Draw广告交互回调
 */
@SDKKeep
public interface SADrawAdInteractionListener {
    /**
     * 广告渲染成功
     */
    void onRenderSuccess(View view);

    /**
     * 广告渲染失败
     */
    void onRenderFail(int code, String msg);

    /**
     * 广告展示成功
     */
    void onAdShow();

    /**
     * 广告点击成功
     */
    void onAdClick();
}
