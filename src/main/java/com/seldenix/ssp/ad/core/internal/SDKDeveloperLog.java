/*
 * Writes developer-facing messages straight through android.util.Log under one fixed tag, so they
 * appear whatever setDebug sets. Only output from the SDK's own Logger follows that switch.
 */
package com.seldenix.ssp.ad.core.internal;

import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.utils.Logger;

/**
 * Tells the app's developer, in the device log, how init and ad requests went. setDebug is the
 * SDK's debug switch: it turns the SDK's own logging on or off.
 */
public final class SDKDeveloperLog {

    private static final String TAG = "SAAllianceAdSDK";

    private SDKDeveloperLog() {
    }

    public static void setDebug(boolean debug) {
        Logger.enabled = debug;
    }

    /**
     * initParams must not be null, since it is read for the debug-mode suffix.
     */
    public static void sdkInitSuccess(String appId, SAAllianceAdInitParams initParams) {
        Log.i(TAG, "sdk初始化成功，appId为\"" + appId + "\"，SDK版本" + SDKManager.getVersion()
                + (initParams.isEnableDebugMode() ? "，调试模式已开启" : ""));
    }

    public static void sdkInitFail(String msg) {
        Log.e(TAG, msg);
    }

    public static void requestAdError(int code, String msg) {
        Log.e(TAG, "广告请求失败，错误码: " + code + "，" + msg);
    }

    /**
     * Logged at error level with both the request id and the position id, so one failed placement
     * can be found in the log.
     */
    public static void noAvailableAdInfo(String requestId, String posId, int code, String msg) {
        Log.e(TAG, "广告不可展示，requestId: " + requestId + "，代码位: " + posId + "，错误码: " + code + "，" + msg);
    }
}
