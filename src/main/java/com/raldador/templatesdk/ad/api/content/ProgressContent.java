/*
 * A single callback taking the current and maximum progress as longs.
 */
package com.raldador.templatesdk.ad.api.content;

/**
 * A view that shows a download's progress.
 */
public interface ProgressContent {
    void update(long progress, long maxProgress);
}
