/*
 * Keeps APM metric maps in a private SharedPreferences file until they can be reported. saveApm
 * serializes a map to JSON under apm_raw_ plus its uuid. uploadCachedApm later wraps each stored
 * entry in an APM-stage log record, pushes it to SDKLogReporter and clears the file. Both run
 * their work on the SDK thread pool, so callers return before anything is written or sent. A
 * failure inside either task is pushed as an error record with code 004 instead of being thrown.
 */
package com.seldenix.ssp.ad.codec;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldenix.ssp.ad.core.internal.SDKThreadDispatcher;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.utils.Logger;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public final class ApmCacheManager {
    private static final String TAG = "SDKApmManager";
    private static final String PREFS_NAME = "yt_ad_sdk_apm_cache";
    private static final String KEY_APM_PREFIX = "apm_raw_";
    private static final Gson gson = new Gson();

    private ApmCacheManager() {
    }

    private static final ApmCacheManager INSTANCE = new ApmCacheManager();

    // 获取单例的方法
    public static ApmCacheManager getInstance() {
        return INSTANCE;
    }

    public static void saveApm(Context context, Map<String, Object> apmMap) {
        // A map without a uuid is dropped because the uuid forms the storage key; saving again
        // with the same uuid replaces the earlier entry.
        if (context == null || apmMap == null || apmMap.get("uuid") == null) return;
        // Only the application context is captured by the background task, not the context passed
        // in.
        final Context appContext = context.getApplicationContext();

        SDKThreadDispatcher.getInstance().getPool().execute(() -> {
            try {
                SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String json = gson.toJson(apmMap);

                String key = KEY_APM_PREFIX + apmMap.get("uuid");
                prefs.edit().putString(key, json).apply();

                Logger.logDebug(TAG, "成功将 APM 存入本地离线缓存  " + json);
            } catch (Exception e) {
                SDKLogRecord record = SDKLogRecord.buildErrorRecord(e, "004", "apm save:");
                SDKLogReporter.getInstance().push(record);

                Logger.logException(TAG, "保存 APM 失败", e);
            }
        });
    }

    public static void uploadCachedApm(Context context) {
        if (context == null) return;
        final Context appContext = context.getApplicationContext();

        SDKThreadDispatcher.getInstance().getPool().execute(() -> {
            try {
                SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, ?> allEntries = prefs.getAll();

                if (allEntries.isEmpty()) {
                    Logger.logDebug(TAG, "本地无 APM 数据");
                    return;
                }

                Logger.logDebug(TAG, "准备上报 APM 数据");
                int count = 0;
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    // Keys without the apm_raw_ prefix are skipped here but are still erased by
                    // the clear() below.
                    if (!entry.getKey().startsWith(KEY_APM_PREFIX)) continue;

                    String json = (String) entry.getValue();
                    // Gson parses into a generic Map, so numbers come back as Double rather than
                    // their original types.
                    Map<String, Object> payloadMap = gson.fromJson(json, Map.class);

                    Map<String, Object> payload = new HashMap<>();
                    payload.put("sdkecode", "1003");
                    payload.put("apmData", payloadMap);
                    SDKLogRecord record = new SDKLogRecord(SDKLogStage.YTAdSDKAPMStage, null, null, payload, null);

                    SDKLogReporter.getInstance().push(record);

                    // count only covers entries with non-null JSON, although a record is pushed
                    // for every prefixed entry.
                    if (json != null) {
                        Logger.logInfo(TAG, "上报 APM 数据: " + json);
                        count++;
                    }
                }

                // The file is cleared only after the loop finishes; if any entry throws, nothing
                // is removed and every entry remains for the next call.
                prefs.edit().clear().apply();
                Logger.logInfo(TAG, " APM 数据上报完成，共处理 " + count + " 条，已清空缓存。");

            } catch (Exception e) {
                SDKLogRecord record = SDKLogRecord.buildErrorRecord(e, "004", "apm upload fail:");
                SDKLogReporter.getInstance().push(record);

                Logger.logException(TAG, "上传 APM 失败", e);
            }
        });
    }
}
