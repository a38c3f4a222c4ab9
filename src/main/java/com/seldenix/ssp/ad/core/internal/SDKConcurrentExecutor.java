/*
 * Runs a list of asynchronous jobs and joins them under a deadline. A shared finished flag,
 * flipped by compareAndSet, settles the race between the last `done` and the scheduled timer. A
 * per-job flag makes a second `done` from the same job count for nothing.
 */
package com.seldenix.ssp.ad.core.internal;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts every job at once. When each job has called its `done`, onAllDone runs; when the time-out
 * passes first, onTimeout runs. Exactly one of the two runs, once, on whichever thread finishes;
 * a late or repeated `done` is ignored.
 */
public final class SDKConcurrentExecutor {

    public interface Job {
        void run(Runnable done);
    }

    private final List<Job> jobs;
    private final Runnable onAllDone;
    private final long timeoutMs;
    private final Runnable onTimeout;
    private final AtomicBoolean finished = new AtomicBoolean(false);

    public SDKConcurrentExecutor(List<Job> jobs, Runnable onAllDone, long timeoutMs, Runnable onTimeout) {
        this.jobs = jobs;
        this.onAllDone = onAllDone;
        this.timeoutMs = timeoutMs;
        this.onTimeout = onTimeout;
    }

    public void execute() {
        // Counts down once per job: with three jobs, the third distinct `done` takes it from 1 to
        // 0 and fires onAllDone.
        final AtomicInteger remaining = new AtomicInteger(jobs.size());
        final ScheduledFuture<?> timer = SDKThreadDispatcher.getInstance().getScheduler().schedule(() -> {
            if (finished.compareAndSet(false, true)) {
                onTimeout.run();
            }
        }, timeoutMs, TimeUnit.MILLISECONDS);
        // With no jobs nothing would ever call `done`, so this finishes at once and cancels the
        // timer that was already scheduled.
        if (jobs.isEmpty() && finished.compareAndSet(false, true)) {
            timer.cancel(false);
            onAllDone.run();
            return;
        }
        // Jobs start in list order on the calling thread, and a job may call `done` synchronously
        // inside run.
        for (Job job : jobs) {
            final AtomicBoolean jobDone = new AtomicBoolean(false);
            job.run(() -> {
                if (jobDone.compareAndSet(false, true) && remaining.decrementAndGet() == 0
                        && finished.compareAndSet(false, true)) {
                    // cancel(false) does not interrupt a timer task that is already running; the
                    // finished flag is what keeps onTimeout from also running.
                    timer.cancel(false);
                    onAllDone.run();
                }
            });
        }
    }
}
