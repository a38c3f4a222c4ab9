package com.seldenix.ssp.ad.api;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * SDK初始化结果回调
 */
@SDKKeep
public interface YTAdInitSdkListener {
    /**
     * @param success 是否成功
     * @param msg     失败原因，成功时为空
     */
    void initResult(boolean success, String msg);
}
