/*
 * Loads each ad format through one shared request path. Each public loader passes its AdType to
 * requestAd, which checks SDK init status and the scene, stores the ad type and position id on the
 * SDKManager singleton, and fetches platform configs. It then builds a BaseAd from those configs,
 * either returning it directly or after a cache download. The loader wraps that BaseAd in its
 * format-specific implementation and hands it to the caller's LoadListener. The scene's shake flag
 * is also copied into the static SAAllianceAdInitParams.enableShake on every request.
 */
package com.seldenix.ssp.ad.core.impl;

import android.text.TextUtils;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.api.n.SAAdLoadManager;
import com.seldenix.ssp.ad.api.n.SABannerAd;
import com.seldenix.ssp.ad.api.n.SADrawAd;
import com.seldenix.ssp.ad.api.n.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.n.SAInterstitialAd;
import com.seldenix.ssp.ad.api.n.SANativeFeedAdData;
import com.seldenix.ssp.ad.api.n.SARewardAd;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.api.n.SASplashAd;
import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.AdType;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.core.internal.SDKManager;
import com.seldenix.ssp.ad.core.internal.SDKDeveloperLog;
import com.seldenix.ssp.ad.utils.Logger;

public final class AdLoadManagerImpl implements SAAdLoadManager {

    public AdLoadManagerImpl() {
    }

    @Override
    public void loadSplashAd(final SAScene scene, final LoadListener<SASplashAd> listener) {
        Logger.logInfo("YTAdSDK", "loadSplashAd: " + scene);
        requestAd(scene, AdType.SPLASH, new DownloadCallback<BaseAd>() {
            @Override
            public void onSuccess(BaseAd data) {
               SplashAdImpl splashAd = new SplashAdImpl( data,scene);
                // A view is pre-rendered only when both express dimensions are positive. For
                // example, width 1080 with height 0 skips rendering, and the splash ad is
                // delivered without a view.
                if(scene.getExpressViewWidth()>0 && scene.getExpressViewHeight()>0){
                    splashAd.createView(SDKApplicationUtils.getInstance().getContext(),scene.getExpressViewWidth(),scene.getExpressViewHeight());
                    // A null viewHolder after createView means rendering produced no view, so the
                    // ad is withheld and the caller gets 8194 instead.
                    if(splashAd.viewHolder==null){
                        listener.onFailure(8194,"渲染失败。");
                        return;
                    }
                }
                listener.onSuccess(splashAd);
            }
            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code,msg);
            }
        });
    }

    @Override
    public void loadBannerAd(final SAScene scene, final LoadListener<SABannerAd> listener) {
        Logger.logInfo("YTAdSDK", "loadBannerAd: " + scene);
        // The width is checked before requestAd, so a zero or negative width never touches
        // SDKManager or sends a config request. The 4099 error goes to the developer log always,
        // but to the listener only when one was given.
        if (scene.getExpressViewWidth() <= 0) {
            SDKDeveloperLog.requestAdError(4099, "请求失败，请检查是否设置广告宽度。");
            if(listener!=null){
                listener.onFailure(4099,"请求失败，请检查是否设置广告宽度。");
            }
            return;
        }
        requestAd(scene, AdType.BANNER, new DownloadCallback<BaseAd>() {
            @Override
            public void onSuccess(BaseAd data) {
                BannerAdImpl bannerAd = new BannerAdImpl(data,scene);
                // The banner, express feed, interstitial and draw loaders null-check the listener.
                // The splash, reward and native-feed loaders call it directly.
                if(listener!=null){
                    listener.onSuccess(bannerAd);
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                if(listener!=null){
                    listener.onFailure(code,msg);
                }
            }
        });
    }

    @Override
    public void loadExpressFeedAd(final SAScene scene, final LoadListener<SAExpressFeedAd> listener) {
        Logger.logInfo("YTAdSDK", "loadExpressFeedAd: " + scene);
        if (scene.getExpressViewWidth() <= 0) {
            SDKDeveloperLog.requestAdError(4099, "请求失败，请检查是否设置广告宽度。");
            if(listener!=null){
                listener.onFailure(4099,"请求失败，请检查是否设置广告宽度。");
            }
            return;
        }
        // Express feed requests AdType.NATIVE. The self-render type belongs to
        // loadNativeFeedAdData.
        requestAd(scene, AdType.NATIVE, new DownloadCallback<BaseAd>() {
            @Override
            public void onSuccess(BaseAd data) {
                ExpressFeedAdImpl expressFeedAd = new ExpressFeedAdImpl(data,scene);
                if(listener!=null){
                    listener.onSuccess(expressFeedAd);
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                if(listener!=null){
                    listener.onFailure(code,msg);
                }
            }
        });
    }

    @Override
    public void loadInterstitialAd(final SAScene scene, final LoadListener<SAInterstitialAd> listener) {
        Logger.logInfo("YTAdSDK", "loadInterstitialAd: " + scene);
        requestAd(scene, AdType.INTERSTITIAL, new DownloadCallback<BaseAd>() {
            @Override
            public void onSuccess(BaseAd data) {
                InterstitialAdImpl interstitialAd = new InterstitialAdImpl(data,scene);
                if(listener!=null){
                    listener.onSuccess(interstitialAd);
                }

            }
            @Override
            public void onFailure(int code, String msg) {
                if(listener!=null){
                    listener.onFailure(code,msg);
                }
            }
        });
    }

    @Override
    public void loadRewardAd(final SAScene scene, final LoadListener<SARewardAd> listener) {
        requestAd(scene, AdType.REWARD, new DownloadCallback<BaseAd>() {
            @Override
            public void onSuccess(BaseAd data) {
                RewardAd rewardAd = new RewardAd(data,scene);
                listener.onSuccess(rewardAd);
            }
            @Override
            public void onFailure(int code, String msg) {
                // Unlike the other loaders, reward and native-feed also write every failure to the
                // developer log after notifying the listener.
                listener.onFailure(code,msg);
                SDKDeveloperLog.requestAdError(code,  msg);
            }
        });
    }

    @Override
    public void loadNativeFeedAdData(final SAScene scene, final LoadListener<SANativeFeedAdData> listener) {
        requestAd(scene, AdType.NATIVE_SELF_RENDER, new DownloadCallback<BaseAd>() {
            @Override
            public void onSuccess(BaseAd data) {
                NativeFeedAdImpl nativeFeedAd = new NativeFeedAdImpl(data,scene);
                listener.onSuccess(nativeFeedAd);
            }
            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code,msg);
                SDKDeveloperLog.requestAdError(code,  msg);
            }
        });
    }

    @Override
    public void loadDrawAd(final SAScene scene, final LoadListener<SADrawAd> listener) {
        Logger.logInfo("YTAdSDK", "loadDrawAd: " + scene.toString());
        requestAd(scene, AdType.DRAW, new DownloadCallback<BaseAd>() {
            @Override
            public void onSuccess(BaseAd data) {
                DrawAdImpl drawAd = new DrawAdImpl(data,   scene);
                if(listener!=null){
                    listener.onSuccess(drawAd);
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                if(listener!=null){
                    listener.onFailure(code,msg);
                }
            }
        });
    }


    /**
     * 实际请求方法
     */
    private void requestAd(final SAScene scene, final AdType adType, final DownloadCallback<BaseAd> listener) {
        // The shake flag is copied before the init and scene checks, so it is updated even when
        // the request then fails. A null scene leaves the previous static value in place.
        if (scene != null) {
            SAAllianceAdInitParams.enableShake = scene.isEnableShake();
        }
        // Only the Error init status blocks a request; any other status lets it continue.
        if(SDKManager.getInstance().getInitStatus()== SDKManager.InitStatus.Error){
            SDKDeveloperLog.requestAdError(4097, "请求失败，请检查是否初始化SDK。");
            listener.onFailure(4097, "请求失败，请检查是否初始化SDK。");
            return;
        }
        // The init check runs first, so an SDK in error reports 4097 even when the scene is also
        // null.
        if (scene == null) {
            SDKDeveloperLog.requestAdError(4098, "请求失败，请检查是否设置代码位ID。");
            listener.onFailure(4098, "请求失败，请检查是否设置代码位ID。");
            return;
        }
        // A null or empty position id gets the same 4098 code as a missing scene.
        if(TextUtils.isEmpty(scene.getPosId())){
            SDKDeveloperLog.requestAdError(4098, "请求失败，请检查是否设置代码位ID。");
            listener.onFailure(4098, "请求失败，请检查是否设置代码位ID。");
            return;
        }
        // beginLoadAdConfig receives only a callback, so the ad type and position id it works with
        // must already be stored on the shared SDKManager.
        SDKManager.getInstance().setAdType(adType);
        SDKManager.getInstance().setPosId(scene.getPosId());

        SDKManager.getInstance().beginLoadAdConfig(new DownloadCallback<SdkPlatformConfig[]>() {
            @Override
            public void onSuccess(SdkPlatformConfig[] configs) {
                // A null or zero-length config array counts as no fill. Splash gets a message
                // about the position id and its delivery schedule; the other formats get a message
                // that the platform returned an empty config.
                if ((configs == null) || (configs.length == 0)) {
                     String msg = adType == AdType.SPLASH ? "请检查广告位是否填写正确，且相关广告位计划是否在投放时间内及是否可以投放。" : "四方平台返回广告配置为空";
                    SDKDeveloperLog.requestAdError(SDKConstants.ERROR_REQUEST_NOT_FILL, msg);
                    listener.onFailure(SDKConstants.ERROR_REQUEST_NOT_FILL, msg);
                    return;
                }
                // A null result here means no ad may be served for these configs. It is reported
                // as ERROR_CONFIG_REMOTE_CONFIG rather than as no fill.
                BaseAd baseResultAd = SDKManager.getInstance().queryBreakerThenBuildAd(configs);
                if (baseResultAd != null) {
                    // The cache download runs only when the ad needs a cache and isTecent is
                    // false, using the scene's mute setting. Its result arrives through
                    // UiThreadDownloadCallback, which delivers baseResultAd itself on the UI
                    // thread. Otherwise success is reported at once on the thread running this
                    // callback.
                    if (baseResultAd.isNeedCache()&&!baseResultAd.isTecent()) {
                        baseResultAd.beginDownloadCache(configs, new UiThreadDownloadCallback(listener, baseResultAd), scene.isVideoMuted());
                    } else {
                        listener.onSuccess(baseResultAd);
                    }
                } else {
                    String msg = "广告不可投放，SDK不再进行请求";
                    SDKDeveloperLog.requestAdError(SDKConstants.ERROR_CONFIG_REMOTE_CONFIG, msg);
                    listener.onFailure(SDKConstants.ERROR_CONFIG_REMOTE_CONFIG, msg);
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                // Config-load failures pass through with their original code and message.
                SDKDeveloperLog.requestAdError(code, msg);
                listener.onFailure(code, msg);
            }
        });
    }
}
