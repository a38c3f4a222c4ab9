package com.seldenix.ssp.ad.webview;

/**
 * Hears an HTML creative's web view.
 */
public class MraidListener {
}
