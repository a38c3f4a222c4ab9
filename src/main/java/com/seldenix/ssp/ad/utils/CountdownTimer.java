/*
 * Counts a duration down in one-second ticks and reports the remaining milliseconds to a single
 * TimerCallback, always by posting to the main looper. start builds a fresh CountDownTimer from
 * remainingMillis. pause cancels that timer and keeps remainingMillis, so a later start resumes
 * from the kept value. The running and paused flags together decide which calls take effect. The
 * start value, each tick, the paused value and the final 0 all reach the callback through
 * onTimerEvent.
 */
package com.seldenix.ssp.ad.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

/**
 * Wraps CountDownTimer with a fixed one-second tick. State fields are public and read without
 * locking.
 */
public class CountdownTimer {
    private long totalDuration;
    private long intervalMillis;
    /**
     * Changes only on a tick or at finish, so it can trail real time by up to one interval. For
     * example, pausing 0.8 s after a tick that reported 4000 keeps 4000, and the resumed timer
     * starts from 4000.
     */
    public long remainingMillis;
    public boolean paused = false;
    public boolean running = false;
    public Handler handler;
    private CountDownTimer timer;
    public TimerCallback callback;

    public interface TimerCallback {
        void onTimerEvent(long remainingMillis);
    }

    public CountdownTimer(long durationMillis) {
        this.totalDuration = durationMillis;
        this.remainingMillis = durationMillis;
        this.intervalMillis = 1000;
        handler = new Handler(Looper.getMainLooper());
    }

    public final void start() {
        // A second start while running is ignored. A start after pause builds a new timer from
        // remainingMillis, not from totalDuration.
        if (running && !paused) return;

        // Cancels any old timer so two never tick at once, and clears paused so the new timer's
        // callbacks are not suppressed.
        reset();

        timer = new CountDownTimer(remainingMillis, intervalMillis) {
            @Override
            public final void onTick(long millisUntilFinished) {
                // Ticks that arrive after pause are dropped, so remainingMillis keeps its value
                // from the moment of pausing.
                if (!paused) {
                    remainingMillis = millisUntilFinished;
                    // Posts the tick's own argument rather than reading the field later, so each
                    // event carries its own tick's value.
                    handler.post(() -> {
                        if (callback != null) callback.onTimerEvent(millisUntilFinished);
                    });
                }
            }

            @Override
            public final void onFinish() {
                // A finish delivered after pause leaves running true and remainingMillis
                // unchanged.
                if (!paused) {
                    running = false;
                    // Nothing restores totalDuration, so a start after finishing builds a
                    // zero-length timer.
                    remainingMillis = 0;
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            postProgress(0);
                        }
                    });
                }
            }
        };

        running = true;
        paused = false;
        timer.start();
        // Reports the starting value right away, so a resumed timer is heard from without waiting
        // a full interval for its first tick.
        postProgress(remainingMillis);
    }

    public final void pause() {
        // Only a timer that is running and not yet paused can be paused.
        if (!running || paused) return;
        paused = true;
        if (timer != null) timer.cancel();
        // Copied before posting, so the callback gets the value from the moment of pausing even if
        // a later start changes the field first.
        final long current = remainingMillis;
        handler.post(new Runnable() {
            final long millis = current;

            @Override
            public final void run() {
                if (callback != null) callback.onTimerEvent(millis);
            }
        });
    }

    /**
     * Clears both flags but leaves remainingMillis, so a start after reset continues from where
     * the count stopped, not from the full duration.
     */
    public final void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
        paused = false;
    }

    private void postProgress(final long millis) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (callback != null) callback.onTimerEvent(millis);
            }
        });
    }
}
