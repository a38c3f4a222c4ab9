/*
 * A banner ad that reuses the express feed's render, show and close path, changing only the
 * default height and the listener type. The app's SABannerAd listener is wrapped in an
 * SAExpressFeedAd listener that forwards each of the six callbacks unchanged, so the parent calls
 * it as it would a feed listener.
 */
package com.seldenix.ssp.ad.core.impl;

import com.seldenix.ssp.ad.api.n.SABannerAd;
import com.seldenix.ssp.ad.api.n.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.core.base.BaseAd;

/**
 * Banner广告实现类：和模板信息流一样渲染、展示和上报，模板为template_banner
 *
 * @see ExpressFeedAdImpl
 */
public final class BannerAdImpl extends ExpressFeedAdImpl implements SABannerAd {
    /**
     * Height used when the scene gives none. The banner template places its texts and its 28 dp
     * button at fixed dp offsets that need 96 dp, whatever the width.
     */
    private static final int DEFAULT_HEIGHT_DP = 96;

    public BannerAdImpl(BaseAd adData, SAScene scene) {
        super(adData, scene);
    }

    @Override
    int defaultHeightDp(int widthDp) {
        // The width is ignored, unlike the feed's 16:9 formula, so a scene of width 320 with no
        // height renders at 320 × 96 dp.
        return DEFAULT_HEIGHT_DP;
    }

    @Override
    public void setInteractionListener(SABannerAd.InteractionListener listener) {
        // A null listener stays null rather than being wrapped, so the parent's null checks still
        // skip every callback.
        setInteractionListener(listener == null ? null : new SAExpressFeedAd.InteractionListener() {
            @Override
            public void onAdRenderSuccess() {
                listener.onAdRenderSuccess();
            }

            @Override
            public void onAdRenderFailure(int code, String msg) {
                listener.onAdRenderFailure(code, msg);
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdClick() {
                listener.onAdClick();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
            }

            @Override
            public void onAdShowFailure(int code, String msg) {
                listener.onAdShowFailure(code, msg);
            }
        });
    }
}
