package com.seldenix.ssp.ad.core.impl;

/**
 * 横屏广告页（清单声明横屏）
 */
public class AdLandscapeActivity extends AdActivity {
}
