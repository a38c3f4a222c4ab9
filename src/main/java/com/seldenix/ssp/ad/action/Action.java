/*
 * An action names its target, checks itself, then changes a view.
 */
package com.seldenix.ssp.ad.action;

import android.view.View;

/**
 * A template action applied to the view of its target component.
 */
public interface Action {
    String getTarget();

    boolean validate();

    void apply(View view);
}
