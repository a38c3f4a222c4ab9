package com.seldenix.ssp.ad.core.impl;

/**
 * Android 8.0 使用的横屏广告页
 */
public class AdOreoLandscapeActivity extends AdActivity {
}
