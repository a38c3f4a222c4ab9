/*
 * Pause, resume and time updates; each implementation chooses the time type T.
 */
package com.raldador.templatesdk.re.core;

/**
 * A component that follows the ad's show time.
 */
public interface TimeAction<T> {
    void pause();

    void resume();

    void update(T time);
}
