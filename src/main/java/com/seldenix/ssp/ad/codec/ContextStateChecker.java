/*
 * Treats a context as unusable when it is null or is an Activity that is destroyed or finishing;
 * any other non-null context, such as the application context, counts as valid.
 */
package com.seldenix.ssp.ad.codec;

import android.app.Activity;
import android.content.Context;

public final class ContextStateChecker {

    public static boolean isContextInvalid(final Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return true;
            }
            if (activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
