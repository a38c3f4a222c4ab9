package com.seldenix.ssp.ad.api.expressfeed;

import com.seldenix.ssp.ad.api.BaseAllianceAd;
import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 自渲染信息流广告实例
 */
@SDKKeep
public interface SAExpressFeedAd extends BaseAllianceAd {
    /**
     * 获取广告模式
     */
    int getAdMode();

    /**
     * 获取交互类型
     */
    int getAdInteractionType();

    /**
     * 设置交互状态回调
     */
    void setExpressFeedAdInteractionListener(SAExpressFeedAdInteractionListener listener);

    /**
     * 设置视频状态回调
     */
    void setExpressFeedAdVideoListener(SAExpressFeedAdVideoListener listener);

    /**
     * 渲染广告
     */
    void render();
}
