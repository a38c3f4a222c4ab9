/*
 * Holds the byte total and request count that TrafficStats adds up per uuid and category.
 */
package com.seldenix.ssp.ad.apm;

public final class TrafficCounters {

    public static final class Counter {
        public long bytes;
        public long count;

        public Counter() {
            this.bytes = 0L;
            this.count = 0L;
        }
    }
}
