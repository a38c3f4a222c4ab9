/*
 * A single callback that carries an event's type, its target and extra values.
 */
package com.raldador.templatesdk.ad.api;

import android.os.Bundle;

/**
 * Hears a rendered ad's click, lifecycle and video events.
 */
public interface BaseActionInterface {
    void onActionPerformed(String type, String target, Bundle extras);
}
