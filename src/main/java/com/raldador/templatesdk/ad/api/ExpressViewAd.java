/*
 * Contract for a feed-style ad. showAd renders it into a caller-supplied container, and the
 * AdInteractionListener receives render failure or success, then show, click and close
 * notifications. setAdSize sets the ad's width and height.
 */
package com.raldador.templatesdk.ad.api;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 信息流广告对象
 *
 */
public interface ExpressViewAd extends BaseAdInterface {

    interface AdInteractionListener {
        void onRenderFailure(int code, String message);

        void onRenderSuccess();

        void onAdDidShow();

        void onAdClicked();

        void onAdClosed();
    }

    /**
     * 展示广告
     */
    void showAd(ViewGroup container, Activity activity, AdInteractionListener listener);

    /**
     * 设置广告的宽高
     */
    void setAdSize(int width, int height);

}
