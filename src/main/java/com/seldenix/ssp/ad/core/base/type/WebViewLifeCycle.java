/*
 * Single-constant enum; START is its only value, so a switch over it has one case.
 */
package com.seldenix.ssp.ad.core.base.type;

public enum WebViewLifeCycle {
    START
}
