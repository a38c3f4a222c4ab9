/*
 * Plain bean with public fields for a status code, a message and the configs array; SDKKeepAll
 * keeps every member.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;
import com.seldenix.ssp.ad.core.impl.SdkPlatformConfig;

/**
 * The ad server's answer to an ad request. An empty configs means no fill.
 */
@SDKKeepAll
public class SAAllianceEngineData {
    public int code;
    public String msg;
    public SdkPlatformConfig[] configs;
}
