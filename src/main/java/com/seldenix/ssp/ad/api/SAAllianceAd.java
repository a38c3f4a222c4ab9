package com.seldenix.ssp.ad.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.seldenix.ssp.ad.api.draw.SADrawAdLoadListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.seldenix.ssp.ad.api.stream.SAStreamAdLoadListener;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdLoadListener;
import com.seldenix.ssp.ad.compat.SDKKeep;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;

import java.util.HashMap;

/**
 * 旧版广告接口
 */
@SDKKeep
public interface SAAllianceAd {
    /**
     * 加载开屏广告
     */
    void loadSASplashAd(SAAllianceAdParams adParams, ViewGroup container, int imageUrlType, SASplashAdLoadListener listener);

    /**
     * 加载Banner广告
     */
    void loadSABannerAd(SAAllianceAdParams adParams, ViewGroup container, SABannerAdLoadListener listener);

    /**
     * 加载统一信息流广告
     */
    void loadSAUnifiedFeedAd(SAAllianceAdParams adParams, SAUnifiedFeedAdLoadListener listener);

    /**
     * 加载自渲染信息流广告
     */
    void loadSAExpressFeedAd(SAAllianceAdParams adParams, ViewGroup container, SAExpressFeedAdLoadListener listener);

    /**
     * 加载插屏广告
     */
    void loadSAInterstitialAd(SAAllianceAdParams adParams, SAInterstitialAdLoadListener listener);

    /**
     * 加载激励视频广告
     */
    void loadSARewardAd(SAAllianceAdParams adParams, SARewardVideoAdLoadListener listener);

    /**
     * 加载流式广告
     */
    void loadSAStreamAd(SAAllianceAdParams adParams, SAStreamAdLoadListener listener);

    /**
     * 加载原生信息流广告
     */
    void loadSANativeFeedAd(SAAllianceAdParams adParams, SANativeFeedAdLoadListener listener);

    /**
     * 加载Draw广告
     */
    void loadSADrawAd(SAAllianceAdParams adParams, SADrawAdLoadListener listener);

    /**
     * 在容器中展示开屏广告
     */
    void showSplash(ViewGroup container);

    /**
     * 在容器中展示Banner广告
     */
    void showBanner(ViewGroup container);

    /**
     * 在容器中展示信息流广告
     */
    void showFeedAd(ViewGroup container);

    /**
     * 宿主Activity停止时调用
     */
    void onActivityStop();

    /**
     * 宿主Activity恢复时调用
     */
    void onActivityResume();

    /**
     * 展示插屏广告
     */
    void showInterstitial(Activity activity);

    /**
     * 展示激励视频广告
     */
    void showRewardAd(Activity activity);

    /**
     * 上报竞价结果
     */
    void reportBiddingSucceed(boolean isSucceed);

    /**
     * 竞价成功通知
     */
    void notifyBiddingWin(float price, CurrencyEnum currency, AdnTypeEnum adnType, HashMap<String, Object> extra);

    /**
     * 竞价失败通知
     */
    void notifyBiddingLose(float price, CurrencyEnum currency, AdnTypeEnum adnType, LoseReasonEnum loseReason, HashMap<String, Object> extra);
}
