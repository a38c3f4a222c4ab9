package com.seldenix.ssp.ad.event;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 竞价失败原因
 */
@SDKKeep
public enum LoseReasonEnum {
    /**
     * 出价低于其他平台
     */
    LOW_PRICE,
    /**
     * 返回超时
     */
    TIMEOUT,
    /**
     * 其他原因
     */
    OTHER
}
