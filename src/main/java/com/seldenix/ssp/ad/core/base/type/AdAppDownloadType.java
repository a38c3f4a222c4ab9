/*
 * BaseAd picks a value by clamping the server's downloadType to these indices, so order matters.
 */
package com.seldenix.ssp.ad.core.base.type;

public enum AdAppDownloadType {
    DOWNLOAD_FINISH,
    DOWNLOAD_START_INSTALL,
    DOWNLOAD_START_INSTALL_FINISH,
    DOWNLOAD_INSTALL_FINISH
}
