package com.seldenix.ssp.ad.core.impl;

import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.compat.SDKKeepAll;

/**
 * One platform's answer to an ad request: its ad, or the server's refusal (breaker 1).
 */
@SDKKeepAll
public class SdkPlatformConfig {
    public String platform;
    public int breaker;
    public SAAllianceAdData ad;
}
