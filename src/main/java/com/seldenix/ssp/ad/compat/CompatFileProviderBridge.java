/*
 * Empty abstract subclass of the support-library FileProvider, adding no members.
 */
package com.seldenix.ssp.ad.compat;

import android.support.v4.content.FileProvider;

public abstract class CompatFileProviderBridge extends FileProvider {
}
