package com.seldenix.ssp.ad.webview;

/**
 * The object an HTML creative reaches as "MRAID".
 */
final class MraidBridge {
}
