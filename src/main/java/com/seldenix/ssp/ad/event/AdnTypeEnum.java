package com.seldenix.ssp.ad.event;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 参与竞价的广告平台类型
 */
@SDKKeep
public enum AdnTypeEnum {
    /**
     * 本SDK
     */
    SELF,
    /**
     * 其他平台
     */
    OTHER
}
