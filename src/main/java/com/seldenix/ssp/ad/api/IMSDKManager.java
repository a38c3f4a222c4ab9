/*
 * Fetches a configuration string asynchronously from request fields and sends log entries as maps;
 * the fetched string arrives through ConfigCallBack.
 */
package com.seldenix.ssp.ad.api;

import android.content.Context;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

import java.util.Map;

/**
 * 多平台配置与日志
 */
@SDKKeepAll
public interface IMSDKManager {

    void getConfig(Context context, Map<String, String> bodyMap, ConfigCallBack callback);

    void reportLog(Map<String, Object> params);

    interface ConfigCallBack {
        void configStr(String config);
    }
}
