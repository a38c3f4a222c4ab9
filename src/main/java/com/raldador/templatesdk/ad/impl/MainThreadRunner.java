/*
 * A process-wide singleton around one main-looper Handler. runOnMainThread posts even when already
 * on the main thread, so the runnable runs only after the current message finishes.
 */
package com.raldador.templatesdk.ad.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, always later, so a caller returns before the work runs.
 */
public final class MainThreadRunner {
    private static final MainThreadRunner INSTANCE = new MainThreadRunner();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadRunner getInstance() {
        return INSTANCE;
    }

    private MainThreadRunner() {
    }

    public void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }
}
