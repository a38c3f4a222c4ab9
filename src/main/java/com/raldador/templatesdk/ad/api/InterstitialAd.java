/*
 * Contract for an interstitial ad shown within an activity. Its listener reports render result,
 * display, clicks, display-time ticks and closing, with a flag telling whether the close came from
 * the user's own tap. setAutoCloseTime sets the display time after which the ad closes itself, and
 * Template offers two aspect layouts.
 */
package com.raldador.templatesdk.ad.api;

import android.app.Activity;

/**
 * 插屏广告对象
 *
 */
public interface InterstitialAd extends BaseAdInterface {

    interface InterstitialAdInteractionListener {
        void onRenderFailure(int code, String message);

        void onRenderSuccess();

        void onAdDidShow();

        void onAdClicked();

        void onAdShowTimeDidChange(int time);

        /**
         * @param skipBySelf 是否自行点击关闭按钮触发的
         */
        void onAdClosed(boolean skipBySelf);

    }

    /**
     * Two layout choices named by aspect ratio: 9:16 portrait and 1:1 square.
     */
    enum Template {
        /**
         * 竖版模板
         */
        rate9_16,
        /**
         * 方版模板
         */
        rate1_1;
    }

    /**
     * 展示插屏广告
     *
     * @param activity 广告页所在的activity
     */
    void showInterstitialAd(Activity activity, InterstitialAdInteractionListener listener);

    /**
     * 获取广告控制器依赖的activity
     */
    Activity getActivity();

    /**
     * 设置广告自动关闭的展示时间
     */
    void setAutoCloseTime(int autoCloseTime);

}
