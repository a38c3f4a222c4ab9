package com.seldenix.ssp.ad.api.expressfeed;

import android.view.View;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 自渲染信息流广告交互回调
 */
@SDKKeep
public interface SAExpressFeedAdInteractionListener {
    /**
     * 广告渲染成功
     */
    void onRenderSuccess(View view);

    /**
     * 广告渲染失败
     */
    void onRenderFail(int code, String msg);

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
}
