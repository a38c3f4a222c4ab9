/*
 * A static entry point. init passes its arguments straight to the SDKManager singleton.
 * getLoadManager returns one AdLoadManagerImpl made when this class loads, and it returns that
 * same instance whether or not init has run.
 */
package com.seldenix.ssp.ad.api.n;

import android.content.Context;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.api.YTAdInitSdkListener;
import com.seldenix.ssp.ad.compat.SDKKeep;
import com.seldenix.ssp.ad.core.impl.AdLoadManagerImpl;
import com.seldenix.ssp.ad.core.internal.SDKManager;

/**
 * SDK入口：初始化，并取得广告加载管理器
 */
@SDKKeep
public final class SAAdSDK {

    /**
     * Created once at class initialization and shared by every caller.
     */
    private static final SAAdLoadManager loadManager = new AdLoadManagerImpl();

    /**
     * Private, so the class cannot be instantiated; all access is static.
     */
    private SAAdSDK() {
    }

    /**
     * 初始化SDK，结果通过listener回调
     *
     * @param appId      媒体appId
     * @param context    上下文
     * @param initParams 初始化参数
     * @param listener   初始化结果回调
     */
    public static void init(String appId, Context context, SAAllianceAdInitParams initParams, YTAdInitSdkListener listener) {
        SDKManager.getInstance().init(appId, context, initParams, listener);
    }

    public static SAAdLoadManager getLoadManager() {
        return loadManager;
    }
}
