/*
 * Empty abstract subclass of the support-library ActivityCompat, adding no members.
 */
package com.seldenix.ssp.ad.compat;

import android.support.v4.app.ActivityCompat;

public abstract class CompatActivityBridge extends ActivityCompat {
}
