package com.seldenix.ssp.ad.core.impl;

/**
 * Android 8.0 使用的广告页
 */
public class AdOreoActivity extends AdActivity {
}
