/*
 * Collects an ad's Lifecycle objects and destroys them all in insertion order, then empties the
 * list. register never calls start, so the caller starts each one.
 */
package com.raldador.templatesdk.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycles of one shown ad, in the order they were added.
 */
public class ExposureConfig {
    /**
     * Public and mutable; duplicates are kept, so one registered twice is destroyed twice.
     */
    public final List<Lifecycle> lifecycles = new ArrayList<>();

    public void register(Lifecycle lifecycle) {
        lifecycles.add(lifecycle);
    }

    public void addTouchListener(TouchClickListener listener) {
        register(listener);
    }

    public void destroy() {
        for (Lifecycle lifecycle : lifecycles) {
            lifecycle.destroy();
        }
        // Clearing after the loop makes a second destroy do nothing.
        lifecycles.clear();
    }
}
