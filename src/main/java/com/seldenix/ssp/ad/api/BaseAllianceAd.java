/*
 * Declares the common contract for a loaded ad: its YTAdInfo, its platform type and ECPM as
 * strings, and a call that releases its resources.
 */
package com.seldenix.ssp.ad.api;

import com.seldenix.ssp.ad.bean.YTAdInfo;
import com.seldenix.ssp.ad.compat.SDKKeep;

@SDKKeep
public interface BaseAllianceAd {

    /**
     * 获取广告对象
     * @return
     */
    YTAdInfo getAdInfo();

    /**
     * 返回内部平台
     * @return
     */
    String getAdPlatformType();

    /**
     * 获取ecpm
     * @return
     */
    String getECPM();

    /**
     * 释放广告资源
     */
    void destroy();

}
