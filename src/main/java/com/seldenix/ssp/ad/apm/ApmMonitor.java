/*
 * Keeps a per-uuid performance record of timestamped stages, each with stack memory and thread
 * counts, and stores the finished record through ApmCacheManager. recordStage starts a record on
 * the first non-end stage, always for the SDK_INIT key and otherwise only when a percentage sample
 * hits, then appends a snapshot for every later stage. An end stage swaps the record for the
 * shared tombstone, attaches the traffic counters taken from TrafficStats, and uploads it. A 60
 * second timer started with each record uploads whatever was collected if no end stage came first.
 * Because both paths swap the tombstone in only while the record is still live, just one of them
 * uploads.
 */
package com.seldenix.ssp.ad.apm;

import android.app.Application;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import com.seldenix.ssp.ad.codec.ApmCacheManager;
import com.seldenix.ssp.ad.core.impl.AdRegistry;
import com.seldenix.ssp.ad.core.impl.BaseAdImpl;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.core.internal.SDKManager;
import com.seldenix.ssp.ad.core.internal.SDKThreadDispatcher;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.file.FileCacheClearManager;
import com.seldenix.ssp.ad.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class ApmMonitor {
    private static final ApmMonitor instance = new ApmMonitor();
    /**
     * When non-empty, limits recording to the stages listed here plus the end stages; while empty,
     * every stage passes.
     */
    private final Set<SDKLogStage> monitoredStages = new HashSet();
    private final Map<String, Map<String, Object>> reports = new ConcurrentHashMap();
    // Marks a uuid whose monitoring has already finished or was not sampled
    private static final Map<String, Object> tombstone = new ConcurrentHashMap();
    private static final Random random = new Random();

    static final class MemorySnapshot {
        long stackHeap;
        int sdkThreadCount;
        int totalThreadCount;

        private MemorySnapshot() {
            this.stackHeap = 0L;
            this.totalThreadCount = 0;
            this.sdkThreadCount = 0;
        }
    }

    private ApmMonitor() {
    }

    public static ApmMonitor getInstance() {
        return instance;
    }

    /**
     * Init stages may arrive with no uuid and are grouped under SDK_INIT; any other stage without
     * a uuid is dropped.
     */
    public final void recordStage(String uuid, SDKLogStage stage) {
        boolean isEndStage;
        Map<String, Object> finishedReport;
        if (stage == null) {
            return;
        }
        if (uuid == null || uuid.trim().isEmpty()) {
            if (!stage.name().contains("Init")) {
                return;
            } else {
                uuid = "SDK_INIT";
            }
        }
        // These five init outcomes and the six ad outcomes below close a record, so they pass the
        // stage filter even when not listed.
        if (stage == SDKLogStage.YTAdSDKInitRequestConfigSuccessStage || stage == SDKLogStage.YTAdSDKInitRequestConfigEmptyStage || stage == SDKLogStage.YTAdSDKInitRequestConfigFailureStage || stage == SDKLogStage.YTAdSDKInitRequestConfigTimeoutStage || stage == SDKLogStage.YTAdSDKInitFailureStage) {
            Logger.logInfo("SDKApmReport", "初始化 结束阶段: " + SDKLogStage.ToMapDictionary(stage).toString());
            isEndStage = true;
        } else if (stage == SDKLogStage.YTAdAdResponseFailureStage || stage == SDKLogStage.YTAdAdResponseTimeoutStage || stage == SDKLogStage.YTAdAdLoadMaterialFailureStage || stage == SDKLogStage.YTAdAdShowAdFailureStage || stage == SDKLogStage.YTAdAdSkipAdStage || stage == SDKLogStage.YTAdAdCloseAdStage) {
            Logger.logInfo("SDKApmReport", "广告请求 结束阶段: " + SDKLogStage.ToMapDictionary(stage).toString());
            isEndStage = true;
        } else {
            isEndStage = false;
        }
        if (!this.monitoredStages.isEmpty() && !this.monitoredStages.contains(stage) && !isEndStage) {
            return;
        }
        Map<String, Object> report = this.reports.get(uuid);
        // A finished or unsampled uuid records nothing more; an end stage only discards its
        // leftover traffic counters.
        if (report == tombstone) {
            if (isEndStage) {
                Logger.logDebug("SDKApmReport", "本次性能监测已经结束直接移除不重复判断");
                TrafficStats.getInstance().removeCounters(uuid);
                return;
            }
            return;
        }
        boolean isInit = false;
        if (report == null) {
            // An end stage with no open record has nothing to close, so it never opens one.
            if (isEndStage) {
                Logger.logDebug("SDKApmReport", "report为null本次性能监测已经结束直接移除不重复判断");
                return;
            }
            if ("SDK_INIT".equals(uuid)) {
                isInit = true;
            }
            Logger.logDebug("SDKApmReport", isInit ? " 初始化阶段直接放行监测 " : " 广告请求阶段先判断概率  " + stage);
            // Init is always recorded here, but the switch and rate are checked again when it
            // ends.
            if (isInit || shouldSample(SDKManager.getInstance().getExRate())) {
                report = new ConcurrentHashMap();
                report.put("uuid", uuid);
                report.put("memory", Collections.synchronizedList(new ArrayList()));
                this.reports.put(uuid, report);
                final String timeoutUuid = uuid;
                // Safety net: uploads the partial record if no end stage arrives within 60
                // seconds.
                SDKThreadDispatcher.getInstance().getScheduler().schedule(() -> onTimeout(timeoutUuid), 60000, TimeUnit.MILLISECONDS);
                Logger.logDebug("SDKApmReport", "uuid: " + uuid + " 开始监控");
            } else {
                Logger.logDebug("SDKApmReport", "本次性能监测不符合统计概率，不会生成监控数据 UUID: " + uuid);
                // The tombstone makes later stages of this uuid return early instead of being
                // sampled again; it is dropped after 5 minutes.
                this.reports.put(uuid, tombstone);
                scheduleCleanup(uuid);
                return;
            }
        }
        HashMap<String, Object> stageRecord = new HashMap<>();
        stageRecord.put("stage", SDKLogStage.ToMapDictionary(stage));
        stageRecord.put("timestamp", System.currentTimeMillis());
        MemorySnapshot snapshot = captureSnapshot();
        stageRecord.put("stackHeap", snapshot.stackHeap);
        stageRecord.put("totalThreadCount", snapshot.totalThreadCount);
        stageRecord.put("sdkThreadCount", snapshot.sdkThreadCount);
        // Stages for a uuid are appended to its synchronized list.
        List list = (List) report.get("memory");
        if (list != null) {
            list.add(stageRecord);
        }
        // Continues only when this is an end stage and the put replaced a live record; if the
        // timeout already put the tombstone, put returns the tombstone and the upload is skipped.
        if (!isEndStage || (finishedReport = this.reports.put(uuid, tombstone)) == null || finishedReport == tombstone) {
            return;
        }
        // Init is kept only if exStatus is 1 and a second sample hits, e.g. rate 20 keeps about
        // one init record in five.
        if ("SDK_INIT".equals(uuid) && (SDKManager.getInstance().getExStatus() != 1 || !shouldSample(SDKManager.getInstance().getExRate()))) {
            Logger.logDebug("SDKApmReport", "初始化结束，但开关未开启或未命中概率，放弃监控数据." + "下发 exStatus: " + SDKManager.getInstance().getExStatus() + " exRate: " + SDKManager.getInstance().getExRate());
            TrafficStats.getInstance().removeCounters(uuid);
            return;
        }
        // Removing the counters also clears them from TrafficStats; a uuid with no recorded
        // traffic reports an empty map.
        Map traffic = TrafficStats.getInstance().removeCounters(uuid);
        if (traffic == null) {
            traffic = new HashMap();
        }
        finishedReport.put("traffic", traffic);
        if ("SDK_INIT".equals(uuid)) {
            finishedReport.put("cacheSizeAfter", FileCacheClearManager.getInstance().cacheSizeKbAfterClear);
            finishedReport.put("cacheSizeBefore", FileCacheClearManager.getInstance().cacheSizeKb);
        }
        String scene;
        if (SDKManager.getInstance().getAdType() != null && !TextUtils.isEmpty(scene = SDKManager.getInstance().getAdType().getScene())) {
            finishedReport.put("adType", scene);
        }
        Logger.logInfo("SDKApmReport", "uuid: " + uuid + " 流程结束，准备上报");
        upload(finishedReport);
    }

    /**
     * Does nothing when no Application is available, so the record is lost.
     */
    private static void upload(Map<String, Object> report) {
        Application application = SDKApplicationUtils.getInstance().getApplication();
        if (application != null) {
            ApmCacheManager.saveApm(application, report);
        }
    }

    /**
     * Returns all zeros below API M or if any step throws, since failures are swallowed.
     */
    private static MemorySnapshot captureSnapshot() {
        MemorySnapshot memorySnapshot = new MemorySnapshot();
        try {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String memoryStat = memoryInfo.getMemoryStat("summary.stack");
                if (memoryStat != null) {
                    memorySnapshot.stackHeap = Long.parseLong(memoryStat);
                }
                Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
                memorySnapshot.totalThreadCount = allStackTraces.size();
                Iterator<Thread> it = allStackTraces.keySet().iterator();
                while (it.hasNext()) {
                    Thread thread = it.next();
                    // Only threads whose names start with "yt-" count as SDK threads.
                    if (thread.getName() != null && thread.getName().startsWith("yt-")) {
                        memorySnapshot.sdkThreadCount++;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return memorySnapshot;
    }

    /**
     * Rate is a percentage: a draw of 1 to 100 hits when at most rate, so rate 30 hits on draws 1
     * to 30, rate 100 or more always hits, and 0 or less never does.
     */
    private static boolean shouldSample(int rate) {
        if (rate <= 0) {
            return false;
        }
        int randomRate = new Random().nextInt(100) + 1;
        Logger.logDebug("SDKApmReport", "APM监测随机概率randomRate: " + randomRate + " <= " + rate + "下发概率");
        return randomRate <= rate;
    }

    /**
     * Removes whatever entry the uuid holds after 5 minutes, which frees the tombstone.
     */
    private void scheduleCleanup(String uuid) {
        SDKThreadDispatcher.getInstance().getScheduler().schedule(() -> {
            Logger.logDebug("SDKApmReport", "彻底清理 APM 墓碑节点 uuid: " + uuid);
            this.reports.remove(uuid);
        }, 300000, TimeUnit.MILLISECONDS);
    }

    private void onTimeout(String uuid) {
        Map<String, Object> report = this.reports.get(uuid);
        // Null means the entry is already gone; a tombstone means the record finished or was
        // unsampled and is now removed together with its counters.
        if (report == null || report == tombstone) {
            if (report == tombstone) {
                this.reports.remove(uuid);
                TrafficStats.getInstance().removeCounters(uuid);
                return;
            }
            return;
        }
        // Same init check as the end-stage path, but a miss also drops the entry.
        if ("SDK_INIT".equals(uuid) && (SDKManager.getInstance().getExStatus() != 1 || !shouldSample(SDKManager.getInstance().getExRate()))) {
            Logger.logDebug("SDKApmReport", "初始化超时兜底，放弃监控数据...");
            TrafficStats.getInstance().removeCounters(uuid);
            this.reports.remove(uuid);
            return;
        }
        // Swaps in the tombstone only while the report is still live, as the end-stage path does,
        // so of the two only one uploads it.
        if (!this.reports.replace(uuid, report, tombstone)) {
            return;
        }
        Logger.logWarning("SDKApmReport", "APM 超时兜底上报 uuid: " + uuid);
        // Takes the ad type from the registered ad, not from SDKManager as the end-stage path
        // does.
        BaseAdImpl ad = AdRegistry.getInstance().getAd(uuid);
        if (ad != null) {
            report.put("adType", ad.baseAd.adType.getScene());
        }
        Map traffic = TrafficStats.getInstance().removeCounters(uuid);
        if (traffic == null) {
            traffic = new HashMap();
        }
        report.put("traffic", traffic);
        upload(report);
        scheduleCleanup(uuid);
    }
}
