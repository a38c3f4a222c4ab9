package com.seldenix.ssp.ad.api.unifiedfeed;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 统一信息流广告加载回调
 */
@SDKKeep
public interface SAUnifiedFeedAdLoadListener {
}
