/*
 * BaseAd drops repeated statuses except DOING, which carries progress updates.
 */
package com.seldenix.ssp.ad.core.base.type;

public enum DownloadStatus {
    START,
    DOING,
    PAUSE,
    CANCEL,
    FINISH,
    INSTALL,
    INSTALL_FINISH
}
