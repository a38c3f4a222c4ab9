/*
 * Exposes the support library's ViewCompat helpers through an abstract subclass in this package.
 */
package com.raldador.templatesdk.re.compat;

import android.support.v4.view.ViewCompat;

public abstract class ViewCompatHelper extends ViewCompat {
}
