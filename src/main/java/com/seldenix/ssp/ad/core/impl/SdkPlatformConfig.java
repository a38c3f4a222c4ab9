/*
 * A plain mutable holder for one platform's answer. adType and posId are transient, so Gson and
 * Java serialization skip them, and the code handling the request must set them after parsing.
 */
package com.seldenix.ssp.ad.core.impl;

import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.compat.SDKKeepAll;
import com.seldenix.ssp.ad.core.base.type.AdType;

/**
 * One platform's answer to an ad request: its ad, or the server's refusal (breaker 1).
 */
@SDKKeepAll
public class SdkPlatformConfig {
    public String platform;
    public int breaker;
    public SAAllianceAdData ad;
    /** The type and position id of the request that this answer is for; not in the answer. */
    public transient AdType adType;
    public transient String posId;
}
