package com.seldenix.ssp.ad.event;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 竞价价格的币种
 */
@SDKKeep
public enum CurrencyEnum {
    /**
     * 人民币
     */
    CNY,
    /**
     * 美元
     */
    USD
}
