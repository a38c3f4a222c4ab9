package com.seldenix.ssp.ad.api.expressfeed;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 自渲染信息流广告视频回调
 */
@SDKKeep
public interface SAExpressFeedAdVideoListener {
}
