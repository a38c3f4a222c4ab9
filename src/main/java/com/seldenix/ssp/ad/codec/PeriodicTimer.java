/*
 * Calls a listener once per time unit on a single background thread, passing the milliseconds
 * elapsed since start. start schedules the fixed-rate task only while running is false. release
 * cancels the task and shuts the executor down, after which start can no longer schedule.
 */
package com.seldenix.ssp.ad.codec;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class PeriodicTimer {

    public interface TickListener {

        void onTick(long elapsedMillis);
    }

    private final long period;
    private final TimeUnit unit;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> tickFuture;
    private long startTime;
    private TickListener listener;
    public boolean running = false;

    public PeriodicTimer(TimeUnit unit, TickListener listener) {
        // The period is fixed at one unit: with TimeUnit.SECONDS the first tick arrives after
        // about one second with elapsed near 1000, then near 2000, and so on.
        this.period = 1;
        this.unit = unit;
        this.listener = listener;
        this.executor = Executors.newScheduledThreadPool(1);
    }

    public final void start() {
        if (running) return;
        startTime = System.currentTimeMillis();
        tickFuture = executor.scheduleAtFixedRate(() -> {
            long elapsed = System.currentTimeMillis() - startTime;
            if (listener != null) listener.onTick(elapsed);
        }, 1L, period, unit);
        running = true;
    }

    private void cancelTick() {
        if (tickFuture != null && !tickFuture.isCancelled()) {
            // Passing false lets a tick that is already running finish instead of interrupting it.
            tickFuture.cancel(false);
        }
        running = false;
    }


    public final void release() {
        cancelTick();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

}
