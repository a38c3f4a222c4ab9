package com.seldenix.ssp.ad.api.interstitial;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * 插屏广告视频回调
 */
@SDKKeep
public interface SAInterstitialAdVideoListener {
}
