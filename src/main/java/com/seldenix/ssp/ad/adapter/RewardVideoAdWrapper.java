/*
 * Adapts an SDK reward ad to the public SARewardVideoAd interface. The interaction listener setter
 * turns SDK click, reward, show, close and error events into calls on the caller's listener,
 * skipping them when it is null. ECPM, destroy and ad info are forwarded to the held SDK ad.
 */
package com.seldenix.ssp.ad.adapter;

import com.seldenix.ssp.ad.api.n.SARewardAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.seldenix.ssp.ad.bean.RewardInfo;
import com.seldenix.ssp.ad.bean.YTAdInfo;

public final class RewardVideoAdWrapper implements SARewardVideoAd {
    private SARewardAd sdkAd;

    public RewardVideoAdWrapper(final SARewardAd ad) {
        sdkAd = ad;
    }

    @Override
    public final void setRewardVideoAdInteractionListener(final SARewardVideoAdInteractionListener listener) {
        // One SDK listener is installed per call, and the caller's listener is captured by it.
        sdkAd.setRewardAdInteractionListener(new SARewardAd.InteractionListener() {
            @Override
            public void onAdClick() {
                if (null != listener) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdRewardVerify(RewardInfo rewardInfo) {
                if (null != listener) {
                    // The RewardInfo from the SDK is handed to the caller unchanged, so reward
                    // verification data comes straight from the SDK.
                    listener.onRewardVerify(rewardInfo);
                }
            }

            @Override
            public void onAdShow() {
                if (null != listener) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClose() {
                if (null != listener) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdError(int code, String msg) {
                if (null != listener) {
                    // An SDK error reaches the caller as onVideoError() with no arguments, so the
                    // code and message stop here.
                    listener.onVideoError();
                }
            }
        });
    }

    @Override
    public String getAdPlatformType() {
        return "";
    }

    @Override
    public String getECPM() {
        return sdkAd.getEcpm();
    }

    @Override
    public void destroy() {
        // Destroys the underlying SDK ad; this wrapper holds no other resources.
        sdkAd.destroy();
    }

    @Override
    public YTAdInfo getAdInfo() {
        return sdkAd.getAdInfo();
    }
}
