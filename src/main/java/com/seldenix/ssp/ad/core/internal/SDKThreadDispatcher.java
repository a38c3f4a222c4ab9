/*
 * Holds one main-thread Handler, a fixed pool of 16 threads and a scheduler of 2 threads, all
 * created with the single instance and named through SDKDefaultThreadFactory. SDKManager uses the
 * pool for init and ad-config work, and uses runOnUiThread for listener calls and queued tasks.
 */
package com.seldenix.ssp.ad.core.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SDKThreadDispatcher {

    private static SDKThreadDispatcher instance = new SDKThreadDispatcher();

    private SDKThreadDispatcher() {

    }

    public static SDKThreadDispatcher getInstance() {
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(16, new SDKDefaultThreadFactory("yt-pool-thread"));
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, new SDKDefaultThreadFactory("yt-scheduler-thread"));

    /**
     * Runs inline when already on the main looper, so the caller waits for it to finish; otherwise
     * it posts the task and returns at once.
     */
    public void runOnUiThread(Runnable run) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            handler.post(run);
        }
    }

    public ExecutorService getPool() {
        return pool;
    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }
}
