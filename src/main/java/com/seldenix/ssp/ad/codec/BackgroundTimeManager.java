/*
 * Reads and clears values kept in the app-private SharedPreferences file
 * "yt_ad_sdk_b_time_manager": a JSON list of integers under "dpnrt_time_points" and per-minute
 * UnifiedBusinessData JSON under "log_report_data_<minute>". The constructor keeps the application
 * context, and every method returns null or does nothing when that context is missing. Parsing
 * goes through the shared static Gson, and any exception is logged and turned into null.
 * clearReportData wipes the whole file, so both kinds of entries disappear together.
 */
package com.seldenix.ssp.ad.codec;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldenix.ssp.ad.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackgroundTimeManager {

    /**
     * One Gson shared by all instances; Gson is thread-safe, so concurrent loads can use it.
     */
    public static final Gson gson = new Gson();
    public Context context;
    /**
     * Holding the application context rather than the passed one avoids retaining an Activity; a
     * null context leaves the field null, which each method checks first.
     */
    public BackgroundTimeManager(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Returns the stored list, or null when the context is missing, nothing is stored, the value
     * is empty or parsing fails; the debug log prints the list followed by its size.
     */
    public final List<Integer> loadDpnrtTimePoints() {
        if (context == null) {
            Logger.logError("BackgroundTimeManager", "Context is null, cannot load dpnrt");
            return null;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("yt_ad_sdk_b_time_manager", Context.MODE_PRIVATE);
            String json = sharedPreferences.getString("dpnrt_time_points", null);

            if (json == null || json.isEmpty()) {
                return null;
            }

            // The TypeToken subclass keeps List<Integer> available at runtime, which List.class
            // alone could not express; JSON that does not fit this type throws and is caught
            // below.
            Type type = new TypeToken<List<Integer>>(){}.getType();
            List<Integer> dpnrtTimePoints = gson.fromJson(json, type);
            Logger.logDebug("BackgroundTimeManager", ""+dpnrtTimePoints+""+ (dpnrtTimePoints != null ? dpnrtTimePoints.size() : 0)+"");
            return dpnrtTimePoints;

        } catch (Exception e) {
            Logger.logError("BackgroundTimeManager", ""+e.getMessage());
            return null;
        }
    }
    /**
     * Stored form of one minute's report: Gson writes the fields under the one-letter names a, b,
     * c and d, so renaming the Java fields keeps stored data readable but changing a
     * SerializedName does not.
     */
    public static class UnifiedBusinessData {
        @SerializedName("b")
        public long timestamp;
        @SerializedName("a")
        public String uuid;
        @SerializedName("c")
        public Map<String, String> logData;
        @SerializedName("d")
        public Map<String, String> logExtData;

        public UnifiedBusinessData(long timestamp, String uuid, Map<String, String> logData, Map<String, String> logExtData) {
            this.timestamp = timestamp;
            this.uuid = uuid;
            // The constructor copies both maps and replaces null with an empty map; Gson does not
            // run this constructor when deserializing, so loaded objects can still hold null maps,
            // which toString guards against.
            this.logData = logData != null ? new HashMap<>(logData) : new HashMap<>();
            this.logExtData = logExtData != null ? new HashMap<>(logExtData) : new HashMap<>();
        }

        @Override
        public String toString() {
            // Only uuid and the two map sizes are printed, leaving out the timestamp and the map
            // contents.
            return "UnifiedBusinessData{" +
                    "uuid='" + uuid + '\'' +
                    ", logDataSize=" + (logData != null ? logData.size() : 0) +
                    ", logExtDataSize=" + (logExtData != null ? logExtData.size() : 0) +
                    '}';
        }
    }

    /**
     * 统一加载所有业务数据中的特定HashMap
     *
     * @return 从SharedPreferences中读取的UnifiedBusinessData对象，如果不存在或出错则返回null
     */
    public final UnifiedBusinessData loadLogData(int minute) {
        if (context == null) {
            Logger.logError("BackgroundTimeManager", "loadLogData Context 为空");
            return null;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("yt_ad_sdk_b_time_manager", Context.MODE_PRIVATE);
            // Each minute value has its own key, e.g. minute 5 reads "log_report_data_5"; a
            // missing or empty entry yields null.
            String json = sharedPreferences.getString("log_report_data_" + minute, null);

            if (json == null || json.isEmpty()) {
                return null;
            }

            return gson.fromJson(json, UnifiedBusinessData.class);

        } catch (Exception e) {
            Logger.logError("BackgroundTimeManager", "" + e.getMessage());
            return null;
        }
    }

    /**
     * Removes every key in the file, not just report entries, so the dpnrt time points are cleared
     * too; an already empty file is only logged.
     */
    public final void clearReportData() {
        try {
            if (context == null) {
                return;
            }

            SharedPreferences prefs = context.getSharedPreferences("yt_ad_sdk_b_time_manager", Context.MODE_PRIVATE);
            Map<String, ?> all = prefs.getAll();

            if (all.isEmpty()) {
                Logger.logDebug("BackgroundTimeManager", "无需要上报的数据");
                return;
            }

            // apply() writes to disk asynchronously but updates the in-memory state at once, so a
            // load right after this in the same process sees the cleared file.
            prefs.edit().clear().apply();
        } catch (Exception e) {
            Logger.logError("BackgroundTimeManager", "删除所有需要上报的数据 异常: " + e.getMessage());
        }
    }

}
