package com.seldenix.ssp.ad.api.expressfeed;

import com.seldenix.ssp.ad.compat.SDKKeep;

import java.util.List;

/**
 * 自渲染信息流广告加载回调
 */
@SDKKeep
public interface SAExpressFeedAdLoadListener {
    /**
     * 广告加载失败
     */
    void onError(int code, String msg);

    /**
     * 信息流广告加载成功
     */
    void onExpressFeedAdLoad(List<SAExpressFeedAd> ads);
}
