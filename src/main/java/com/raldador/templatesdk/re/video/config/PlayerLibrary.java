/*
 * Keeps one static application context for the player code, set by init.
 */
package com.raldador.templatesdk.re.video.config;

import android.content.Context;

/**
 * Holds the application context that the players use.
 */
public final class PlayerLibrary {
    private static Context appContext;

    public static void init(Context context) {
        // Storing the application context, not the passed one, keeps this static field from
        // holding an Activity.
        appContext = context.getApplicationContext();
    }
}
