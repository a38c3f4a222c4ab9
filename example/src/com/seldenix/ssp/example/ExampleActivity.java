/*
 * Starts the ad SDK in onCreate and, only when init reports success, builds a scene and asks the
 * load manager for one ad of the chosen type. Each load goes through loaded, which logs the result
 * and runs that type's show step on the UI thread. The show step puts the ad view into the single
 * FrameLayout container. Every SDK listener is a logging proxy that prints its calls and sets the
 * static adShown flag on onAdShow, which ExampleLauncher polls to decide when to take its picture.
 */
package com.seldenix.ssp.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.api.n.SAAdLoadManager;
import com.seldenix.ssp.ad.api.n.SAAdSDK;
import com.seldenix.ssp.ad.api.n.SABannerAd;
import com.seldenix.ssp.ad.api.n.SADrawAd;
import com.seldenix.ssp.ad.api.n.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.n.SAInterstitialAd;
import com.seldenix.ssp.ad.api.n.SANativeFeedAdData;
import com.seldenix.ssp.ad.api.n.SARewardAd;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.api.n.SASplashAd;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The app's part, and no more: it initialises the SDK, loads the ad type named by the system
 * property example.ad (splash, banner, express, interstitial, reward, native, draw), shows it and
 * prints every listener call.
 */
public class ExampleActivity extends Activity {
    /**
     * Read once when the class loads. The same value picks the switch case, gives the default
     * position id (banner becomes "banner-1") and names ExampleLauncher's picture file.
     */
    static final String AD_TYPE = System.getProperty("example.ad", "splash");
    /**
     * Written by the logging proxies on whatever thread the SDK calls them from, and read by
     * ExampleLauncher's polling loop on the test thread, so volatile makes the write visible
     * there. Nothing resets it, so once true it stays true for the process.
     */
    static volatile boolean adShown;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every shown ad view is added to this one container, and the splash ad is shown inside
        // it.
        container = new FrameLayout(this);
        setContentView(container);
        // A failed init is only logged, so no load is made and adShown stays false.
        SAAdSDK.init(System.getProperty("example.appId", "demo-app"), getApplication(),
                new SAAllianceAdInitParams().setUserId("example-user"), (success, msg) -> {
                    log("initResult(" + success + ", \"" + msg + "\")");
                    if (success) {
                        load();
                    }
                });
    }

    private void load() {
        // The express width of 360 matches the 360dp screen width that ExampleLauncher configures.
        SAScene scene = new SAScene.Builder()
                .setPosId(System.getProperty("example.pos", AD_TYPE + "-1"))
                .setExpressViewSize(360, 0)
                .setUserId("example-user")
                .build();
        SAAdLoadManager manager = SAAdSDK.getLoadManager();
        // Each case hands its show step to loaded, so nothing is shown until the load succeeds. An
        // unknown type only logs and loads nothing.
        switch (AD_TYPE) {
            case "splash":
                manager.loadSplashAd(scene, loaded(ad -> {
                    // The listener is set before the show call, so callbacks raised while showing
                    // already reach the proxy.
                    ad.setSplashAdInteractionListener(logging(SASplashAd.InteractionListener.class));
                    ad.showSplashAdInContainer(container, this);
                }));
                break;
            case "banner":
                manager.loadBannerAd(scene, loaded(ad -> {
                    ad.setInteractionListener(logging(SABannerAd.InteractionListener.class));
                    // addAdView skips a null view, so an ad that hands back no view leaves the
                    // container empty.
                    ad.render();
                    addAdView(ad.getAdView());
                }));
                break;
            case "express":
                manager.loadExpressFeedAd(scene, loaded(ad -> {
                    ad.setInteractionListener(logging(SAExpressFeedAd.InteractionListener.class));
                    ad.render();
                    addAdView(ad.getAdView());
                }));
                break;
            case "interstitial":
                manager.loadInterstitialAd(scene, loaded(ad -> {
                    ad.setInterstitialAdInteractionListener(logging(SAInterstitialAd.InteractionListener.class));
                    ad.showInterstitialAdInActivity(this);
                }));
                break;
            case "reward":
                manager.loadRewardAd(scene, loaded(ad -> {
                    ad.setRewardAdInteractionListener(logging(SARewardAd.InteractionListener.class));
                    ad.showRewardAdInActivity(this);
                }));
                break;
            case "native":
                // A native ad comes back as material rather than a view, so showNative builds the
                // layout from it.
                manager.loadNativeFeedAdData(scene, loaded(this::showNative));
                break;
            case "draw":
                manager.loadDrawAd(scene, loaded(ad -> {
                    ad.setDrawAdInteractionListener(logging(SADrawAd.InteractionListener.class));
                    // A draw ad gets both an interaction and a video listener, so video events are
                    // printed too.
                    ad.setDrawAdVideoListener(logging(SADrawAd.VideoListener.class));
                    ad.render();
                    addAdView(ad.getAdView());
                }));
                break;
            default:
                log("unknown ad type " + AD_TYPE);
        }
    }

    /** A native ad is laid out by the app itself, from the material the SDK hands back. */
    private void showNative(SANativeFeedAdData ad) {
        log("material: " + ad.getMaterialTittle() + " / " + ad.getMaterialDesc() + " / " + ad.getMaterialImgUrl());
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(ad.getMaterialTittle());
        TextView desc = new TextView(this);
        desc.setText(ad.getMaterialDesc());
        // This empty 400 px high frame is passed to registerInteractionView as the media area,
        // beside the card as a whole.
        FrameLayout media = new FrameLayout(this);
        ImageView logo = new ImageView(this);
        logo.setImageBitmap(ad.getSALogoBitmap());
        card.addView(title);
        card.addView(desc);
        card.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        card.addView(logo);
        // The card is added to the container before its listeners are registered, so the views
        // passed on already sit in the window.
        addAdView(card);
        ad.registerVideoListener(logging(SANativeFeedAdData.VideoListener.class));
        ad.registerInteractionView(this, card, media, new ArrayList<>(Arrays.asList(title, desc)),
                logging(SANativeFeedAdData.InteractionListener.class));
    }

    private void addAdView(View view) {
        // Layout params are set only when the view has none, so params the ad view already carries
        // are kept.
        if (view != null) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            container.addView(view);
        }
    }

    /**
     * Wraps a show step into a load listener. On success the step is posted with runOnUiThread,
     * which runs it at once when already on the UI thread. A failure is only logged, so nothing is
     * shown.
     */
    private <T> SAAdLoadManager.LoadListener<T> loaded(Consumer<T> show) {
        return new SAAdLoadManager.LoadListener<T>() {
            @Override
            public void onSuccess(T ad) {
                log("LoadListener.onSuccess(" + ad.getClass().getSimpleName() + ")");
                runOnUiThread(() -> show.accept(ad));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                log("LoadListener.onFailure(" + errorCode + ", \"" + msg + "\")");
            }
        };
    }

    /** A listener that prints each call it gets. */
    @SuppressWarnings("unchecked")
    static <T> T logging(Class<T> type) {
        // Each call to the returned proxy lands in this handler. Object's own methods are answered
        // without logging: equals by identity, hashCode by identity hash, and toString as the
        // interface name. Every other method is printed with its arguments and returns null, which
        // is what a void listener method needs.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            log(type.getSimpleName() + "." + method.getName() + (args == null ? "()" : Arrays.toString(args)));
            // The check goes by method name alone, so onAdShow on any of the listener interfaces
            // sets the flag.
            if (method.getName().equals("onAdShow")) {
                adShown = true;
            }
            return null;
        });
    }

    static void log(String line) {
        System.out.println("[example] " + line);
    }
}
