/*
 * BaseAd maps ldptype 1 to DEEP_LINK, 2 to APP_DOWNLOAD, and anything else to null.
 */
package com.seldenix.ssp.ad.core.base.type;

public enum AdLdpType {
    DEEP_LINK,
    APP_DOWNLOAD
}
