/*
 * Fetches a per-app configuration and sends stat logs over OkHttp through the shared
 * HttpRequester. getConfig first waits on device-info initialization via SDKConcurrentExecutor,
 * then may answer from the "multi_config" preferences cache before requesting the encrypted config
 * from the network and storing the response. A done flag lets only the first of cached value,
 * network success or failure reach the ConfigCallBack within one run. reportLog merges device
 * info, a fixed sysid and caller parameters into one encrypted body and hands a retry counter to
 * StatLogRetryCallback.
 */
package com.seldenix.ssp.ad.utils.msdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.seldenix.ssp.ad.api.IMSDKManager;
import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.core.internal.SDKConcurrentExecutor;
import com.seldenix.ssp.ad.core.internal.SDKDeviceInfoManager;
import com.seldenix.ssp.ad.core.internal.SDKSensitiveInfoManager;
import com.seldenix.ssp.ad.core.internal.SDKThreadDispatcher;
import com.seldenix.ssp.ad.download.HttpRequester;
import com.seldenix.ssp.ad.download.RawBodyCallback;
import com.seldenix.ssp.ad.download.RequestCrypto;
import com.seldenix.ssp.ad.download.StatLogRetryCallback;
import com.seldenix.ssp.ad.storage.PrefsManager;
import com.seldenix.ssp.ad.utils.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class MSDKManagerImpl implements IMSDKManager {
    /**
     * Cache keys are this prefix plus the appid, e.g. appid "123" uses "APP_CONFIG123"; a missing
     * appid gives "APP_CONFIGnull".
     */
    String configPrefix = "APP_CONFIG";
    @Override
    public final void getConfig(Context context, Map<String, String> bodyMap, ConfigCallBack back) {
        // Without a context the callback gets an empty string at once and nothing is initialized
        // or requested.
        if(context == null){
            back.configStr("");
            return;
        }
        String appId = bodyMap.get("appid");
        // These set-up calls run on the caller's thread before any job is built or queued.
        PrefsManager.getInstance().init(context);
        SDKSensitiveInfoManager.getInstance().initOAID();

        // 确保初始化完毕
        List<SDKConcurrentExecutor.Job> jobs = new ArrayList<>();
        // The job runs initM on the dispatcher pool and calls the runnable supplied by the
        // executor from initM's completion callback.
        SDKConcurrentExecutor.Job deviceIdsJob = runnable -> SDKThreadDispatcher.getInstance().getPool().execute(() ->
                SDKDeviceInfoManager.getInstance().initM(context, () -> runnable.run()));
        jobs.add(deviceIdsJob);

        Runnable runnable = () -> {
            // 本地配置与网络配置只回调先到的一次
            final AtomicBoolean done = new AtomicBoolean(false);
            String cacheValue = context == null ? "" : context.getSharedPreferences("multi_config", Context.MODE_PRIVATE).getString(configPrefix + appId, "");
            // A cached config wins immediately; the network result then only refreshes the cache
            // for the next call.
            if (!TextUtils.isEmpty(cacheValue) && done.compareAndSet(false, true)) {
                Logger.logDebug("ADallianceLog", "获取本地配置");
                back.configStr(cacheValue);
            }

            HttpRequester requester = HttpRequester.getInstance();
            DownloadCallback callback1 = new DownloadCallback() {
                @Override
                public void onFailure(int code, String errorMessage) {
                    if (done.compareAndSet(false, true)) {
                        Logger.logDebug("ADallianceLog", "");
                        back.configStr(null);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    // A data value that is not a String makes this cast throw ClassCastException.
                    String config = (String) data;
                    if (done.compareAndSet(false, true)) {
                        Logger.logDebug("ADallianceLog", "");
                        back.configStr(config);
                    }
                    Logger.logDebug("ADallianceLog", "");
                    // The cache is written on every success, even when the cached value was
                    // already delivered, so a stale cache is replaced; a null config is stored as
                    // "" and later counts as no cache.
                    if (context != null) {
                        SharedPreferences prefs = context.getSharedPreferences("multi_config", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString(configPrefix + appId, config == null ? "" : config);
                        edit.apply();
                    }
                }
            };
            // bodyMap is serialized to JSON, encrypted and wrapped; if that yields null or the
            // client is absent, the failure path below runs synchronously on this thread.
            RequestBody body = RequestCrypto.toEncryptedBody(RequestCrypto.encrypt(new Gson().toJson(bodyMap)));
            if (body != null && requester.client != null) {
                Request request = new Request.Builder().url("https://de.ad.adsdk.example/delivery/request/getad/pconfig").post(body).build();
                requester.client.newCall(request).enqueue(new RawBodyCallback(requester, callback1));
                return;
            }
            // This reports null to the callback unless a cached value was already delivered in
            // this run.
            callback1.onFailure(0, "request multi adn config failed: jsonData is null");
        };
        new SDKConcurrentExecutor(jobs, runnable, 1500L, runnable).execute();
    }


    @Override
    public final void reportLog(Map<String, Object> params) {
        // Order sets precedence: device basic info first, then sysid "5", then caller params, so a
        // caller key such as "sysid" overrides both.
        Map<String, Object> fullParams = new HashMap<>(SDKDeviceInfoManager.getInstance().getBasicInfo());
        fullParams.put("sysid", "5");
        fullParams.putAll(params);

        HttpRequester requester = HttpRequester.getInstance();
        // Both outcomes are ignored by this no-op callback.
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        };

        String url = "https://jp.ad.adsdk.example/stat/ikanstat/adnlog";
        final RequestBody body = RequestCrypto.toEncryptedBody(fullParams);
        // A one-element array gives StatLogRetryCallback a mutable retry count, starting at 0,
        // that it can update.
        final int[] retry = {0};
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = requester.client.newCall(request);
        call.enqueue(new StatLogRetryCallback(requester, retry, callback, fullParams));
    }
}
