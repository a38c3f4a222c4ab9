package com.seldenix.ssp.ad.api.stream;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 流式广告加载回调
 */
@SDKKeep
public interface SAStreamAdLoadListener {
}
