/*
 * A concrete subclass that inherits all behaviour from CompatFileProviderBridge.
 */
package com.seldenix.ssp.ad.utils;

import com.seldenix.ssp.ad.compat.CompatFileProviderBridge;

public class NMSSPFileProvider extends CompatFileProviderBridge {
}
