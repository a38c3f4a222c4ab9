/*
 * A reward ad produced by the loader. showAd renders it into a given container. showRewardAd shows
 * it with a listener that reports rendering, display, clicks, close, skip and lifetime changes,
 * plus a separate callback once the reward is earned.
 */
package com.raldador.templatesdk.ad.api;

import android.app.Activity;
import android.view.ViewGroup;

public interface RewardAd extends BaseAdInterface {

    void showAd(ViewGroup viewGroup, Activity context);

    void showRewardAd(Activity activity, RewardAdInteractionListener interactionListener);

    interface RewardAdInteractionListener {

        void onRenderFailure(int code, String message);

        void onRenderSuccess();

        void onAdDidShow();

        void onAdDidExposure();

        void onAdClicked();

        void onAdClosed();

        void onAdSkipped();

        void onAdShowEnd();


        void onAdLifetimeChange(int lifetime);

        // 激励达成回调
        void onAdRewardVerify();

    }
}
