/*
 * BaseAd reads WILL_SHOW as exposure pending and drops clicks once DESTROYED.
 */
package com.seldenix.ssp.ad.core.base.type;

public enum AdStatus {
    RENDER_FAIL,
    WILL_SHOW,
    SHOWING,
    DESTROYED
}
