/*
 * Adds up bytes and request counts per uuid and per category. ApmMonitor takes the whole set away
 * when monitoring for that uuid ends.
 */
package com.seldenix.ssp.ad.apm;

import android.os.Build;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TrafficStats {
    private static final TrafficStats instance = new TrafficStats();
    private final Map<String, Map<String, TrafficCounters.Counter>> counters = new ConcurrentHashMap();

    public static TrafficStats getInstance() {
        return instance;
    }

    public final void addTraffic(String uuid, String category, long bytes, long count) {
        // Ignores calls that add neither bytes nor requests; a null uuid is pooled under "other".
        if (category == null || (bytes == 0 && count == 0)) {
            return;
        }
        if (uuid == null) {
            uuid = "other";
        }
        // Below API N nothing is recorded, so removeCounters returns null there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TrafficCounters.Counter counter = this.counters.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).computeIfAbsent(category, k -> new TrafficCounters.Counter());
            // Locking the counter keeps bytes and count in step when several threads add to the
            // same category.
            synchronized (counter) {
                counter.bytes += bytes;
                counter.count += count;
            }
        }
    }

    /**
     * Returns null when nothing was recorded for the uuid, and the next addTraffic starts from
     * zero.
     */
    public final Map<String, TrafficCounters.Counter> removeCounters(String uuid) {
        return this.counters.remove(uuid);
    }
}
