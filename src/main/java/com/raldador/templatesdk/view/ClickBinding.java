/*
 * Attaches a click listener when start runs and removes it on destroy. Each click sends the stored
 * id to the callback. It is a Lifecycle, so an ExposureConfig can tear it down together with the
 * ad.
 */
package com.raldador.templatesdk.view;

import android.view.View;

import com.raldador.templatesdk.util.Callback;

/**
 * Reports a click on a component's view with the component's id.
 */
public class ClickBinding implements Lifecycle {
    private final View view;
    private final Callback<String> callback;
    private final String id;

    public ClickBinding(View view, Callback<String> callback, String id) {
        this.view = view;
        this.callback = callback;
        this.id = id;
    }

    @Override
    public void start() {
        // Replaces any click listener already on the view; the lambda keeps a reference to the
        // callback until destroy.
        view.setOnClickListener(v -> callback.accept(id));
    }

    @Override
    public void destroy() {
        // Setting null drops the lambda and with it the reference to the callback.
        view.setOnClickListener(null);
    }
}
