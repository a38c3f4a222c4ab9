/*
 * A splash ad produced by the loader. setAdSize and setDuration set the window size and the
 * display length. showAd renders into a container with a listener that gets rendering, display,
 * click, close and skip events, along with lifetime and show-time updates.
 */
package com.raldador.templatesdk.ad.api;

import android.app.Activity;
import android.view.ViewGroup;

public interface SplashAd extends BaseAdInterface {
    void setAdSize(int windowWidth, int windowHeight);

    /**
     * 开屏时长
     * @param duration
     */
    void setDuration(int duration);

    void showAd(ViewGroup viewGroup, Activity activity, SplashAdInteractionListener interactionListener);

    interface SplashAdInteractionListener {

        void onRenderFailure(int code, String message);

        void onRenderSuccess();

        void onAdDidShow();

        void onAdDidExposure();

        void onAdClicked();

        void onAdClosed();

        void onAdSkipped();

        void onAdShowEnd();

        void onAdLifetimeChange(int lifetime);

        // 展示时间事件
        void onAdShowTimeDidChange(int showTime);
    }

}
