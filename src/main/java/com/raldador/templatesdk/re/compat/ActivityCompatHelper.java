/*
 * Exposes the support library's ActivityCompat helpers through a final subclass in this package.
 */
package com.raldador.templatesdk.re.compat;

import android.support.v4.app.ActivityCompat;

public final class ActivityCompatHelper extends ActivityCompat {
}
