/*
 * BaseAd clamps the server value into this range; only CLICK skips the shake sensors.
 */
package com.seldenix.ssp.ad.core.base.type;

/**
 * How the user interacts with an ad, in the order the server numbers them.
 */
public enum InteractionType {
    CLICK,
    SHAKE_NORMAL,
    SHAKE_STYLE2
}
