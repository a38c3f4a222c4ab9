/*
 * Drives the older AllianceAdWrapper API against the local AdServer under Robolectric. It checks
 * that each older load call ends in its older listener with the expected wrapper object, that
 * shows and clicks reach the older interaction listeners, and that bidding notices go to the last
 * loaded ad. Loads go through recorder proxies, which append every callback name to events and
 * capture the first argument; load blocks until that capture appears. Full-screen ads are opened
 * by building the activity the show started (openAdPage) and giving it focus, because Robolectric
 * records activity starts instead of running them.
 */
package com.seldenix.ssp.ad;

import static com.seldenix.ssp.ad.StandIn.logged;
import static com.seldenix.ssp.ad.StandIn.tap;
import static com.seldenix.ssp.ad.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.adapter.AllianceAdWrapper;
import com.seldenix.ssp.ad.adapter.DrawAdWrapper;
import com.seldenix.ssp.ad.adapter.ExpressFeedAdWrapper;
import com.seldenix.ssp.ad.adapter.InterstitialAdWrapper;
import com.seldenix.ssp.ad.adapter.RewardVideoAdWrapper;
import com.seldenix.ssp.ad.adapter.SplashAdWrapper;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceNativeFeedAdData;
import com.seldenix.ssp.ad.api.banner.SABannerAdLoadListener;
import com.seldenix.ssp.ad.api.draw.SADrawAdLoadListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdInteractionListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.seldenix.ssp.ad.bean.YTAdInfo;
import com.seldenix.ssp.ad.core.impl.AdRegistry;
import com.seldenix.ssp.ad.core.impl.BaseAdImpl;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import adserver.AdServer;

/** The older API: AllianceAdWrapper loads through the new load manager and answers the old listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AllianceAdWrapperTest {
    /**
     * Shared by the listener proxies and the waiting test; a copy-on-write list lets waitFor read
     * it while callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private AdServer server;
    private ActivityController<Activity> host;
    private Activity activity;
    private FrameLayout container;
    private AllianceAdWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.init("demo-app");
        // Every media source reports a 5000 ms duration with no preparation delay, so video ads in
        // these tests have a fixed length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // setup() runs the host through create, start and resume, so it can hold the splash
        // container and start ad pages.
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // One wrapper per test: the show and bidding calls below act on whichever ad this instance
        // loaded last.
        wrapper = new AllianceAdWrapper(activity);
    }

    /**
     * Only the position id is set; the server picks the ad to answer with from it.
     */
    private static SAAllianceAdParams params(String posId) {
        SAAllianceAdParams params = new SAAllianceAdParams();
        params.setPosId(posId);
        return params;
    }

    /**
     * A listener of the given older type: records each call's name, and in loaded its first argument
     * ("code:msg" for onError).
     */
    private <T> T recorder(Class<T> type, Object[] loaded) {
        // The handler returns null for every method, so it only works for listener methods that
        // return void or an object type; a primitive return type would fail when the null is
        // unboxed.
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    if (loaded != null) {
                        // loaded is overwritten on every call, so the first callback of a load
                        // listener is what load returns; onError(500011, "x") is stored as
                        // "500011:x", which the banner test checks with startsWith.
                        loaded[0] = method.getName().equals("onError") ? args[0] + ":" + args[1] : args[0];
                    }
                    return null;
                }));
    }

    /**
     * Hands a fresh recorder to the given load call and waits up to 5 s for its first callback; on
     * a timeout the assertion message lists the callbacks that did arrive. The result is the ad,
     * the list of ads, or a "code:msg" string.
     */
    private <T> Object load(Class<T> listenerType, Consumer<T> load) throws Exception {
        Object[] loaded = new Object[1];
        load.accept(recorder(listenerType, loaded));
        assertTrue(events.toString(), waitFor(() -> loaded[0] != null, 5000));
        return loaded[0];
    }

    private BaseAdImpl sdkAd(YTAdInfo info) {
        // Maps an older wrapper's ad info back to the SDK's own ad through its request id, so a
        // test can reach the real view holder and tap its call-to-action view.
        return AdRegistry.getInstance().getAd(info.getAdRequestId());
    }

    /** Builds the full-screen ad page the last show started, focuses it and waits for onAdShow. */
    private void openAdPage() throws Exception {
        // getNextStartedActivity consumes the recorded start, so each show can be opened only
        // once, and later checks for "nothing started" see only newer starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no ad page started", intent);
        ActivityController<?> page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Focus is given before waiting, because onAdShow is awaited only after the page window is
        // focused.
        page.windowFocusChanged(true);
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdShow"), 5000));
    }

    @Test
    public void everyLoadGoesThroughTheNewApiAndReachesItsOlderListener() throws Exception {
        // Splash load: the result must be the older SplashAdWrapper, not the SDK's own ad type.
        assertTrue(load(SASplashAdLoadListener.class, l -> wrapper.loadSASplashAd(params("splash-1"), container, 0, l))
                instanceof SplashAdWrapper);
        // with no express view size the express feed is sized by the image size
        SAAllianceAdParams express = params("express-1");
        express.setImageAcceptedWidth(360);
        express.setImageAcceptedHeight(200);
        Object feeds = load(SAExpressFeedAdLoadListener.class, l -> wrapper.loadSAExpressFeedAd(express, container, l));
        // The express feed must arrive as a list holding exactly one ExpressFeedAdWrapper.
        assertTrue(String.valueOf(feeds), feeds instanceof List && ((List<?>) feeds).size() == 1
                && ((List<?>) feeds).get(0) instanceof ExpressFeedAdWrapper);
        assertTrue(load(SAInterstitialAdLoadListener.class,
                l -> wrapper.loadSAInterstitialAd(params("interstitial-1"), l)) instanceof InterstitialAdWrapper);
        assertTrue(load(SARewardVideoAdLoadListener.class, l -> wrapper.loadSARewardAd(params("reward-1"), l))
                instanceof RewardVideoAdWrapper);
        SAAllianceNativeFeedAdData nativeAd = (SAAllianceNativeFeedAdData) load(SANativeFeedAdLoadListener.class,
                l -> wrapper.loadSANativeFeedAd(params("native-1"), l));
        // The native result is a data object whose material carries the title the server serves
        // for "native-1".
        assertEquals("Demo native feed", nativeAd.getMaterial().getTitle());
        assertTrue(load(SADrawAdLoadListener.class, l -> wrapper.loadSADrawAd(params("draw-1"), l))
                instanceof DrawAdWrapper);
    }

    @Test
    public void theSplashShowsInTheContainerAndItsOlderListenerHearsShowAndClick() throws Exception {
        SASplashAd splash = (SASplashAd) load(SASplashAdLoadListener.class,
                l -> wrapper.loadSASplashAd(params("splash-1"), container, 0, l));
        splash.setSplashAdInteractionListener(recorder(SASplashAdInteractionListener.class, null));
        // The splash is drawn into the given container; the test waits for a child view before
        // giving focus.
        wrapper.showSplash(container);
        assertTrue(waitFor(() -> container.getChildCount() > 0, 2000));
        // The host's own window is focused here, because the splash shows in place rather than on
        // a new page.
        host.windowFocusChanged(true);
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdShow"), 5000));

        // The tap lands on the SDK ad's view; the assertion shows that the older listener still
        // hears it as onAdClick.
        tap(sdkAd(splash.getAdInfo()).viewHolder.getCallToActionView());
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdClick"), 2000));
    }

    @Test
    public void interstitialAndRewardShowTheLastLoadedAdAndTheirOlderListenersHearShowAndClick() throws Exception {
        SAInterstitialAd interstitial = (SAInterstitialAd) load(SAInterstitialAdLoadListener.class,
                l -> wrapper.loadSAInterstitialAd(params("interstitial-1"), l));
        interstitial.setInterstitialAdInteractionListener(recorder(SAInterstitialAdInteractionListener.class, null));
        wrapper.showInterstitial(activity);
        openAdPage();
        tap(sdkAd(interstitial.getAdInfo()).viewHolder.getCallToActionView());
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdClick"), 2000));
        // Drops any remaining recorded starts, so the assertNull after the reward load only sees
        // starts made by the interstitial show.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Clearing events keeps the interstitial's onAdShow and onAdClick from satisfying the
        // reward's waits.
        events.clear();
        SARewardVideoAd reward = (SARewardVideoAd) load(SARewardVideoAdLoadListener.class,
                l -> wrapper.loadSARewardAd(params("reward-1"), l));
        // the reward is now the last loaded ad: the interstitial show does nothing
        wrapper.showInterstitial(activity);
        // No activity start proves that the interstitial show did nothing while a reward was the
        // last loaded ad.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        reward.setRewardVideoAdInteractionListener(recorder(SARewardVideoAdInteractionListener.class, null));
        wrapper.showRewardAd(activity);
        openAdPage();
        tap(sdkAd(reward.getAdInfo()).viewHolder.getCallToActionView());
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdClick"), 2000));
    }

    @Test
    public void bannerLoadsFailWith500011AndBiddingNoticesReachTheLastLoadedAd() throws Exception {
        // A banner load through the older API ends in onError with code 500011, which the recorder
        // turns into "500011:msg".
        assertTrue(String.valueOf(load(SABannerAdLoadListener.class,
                l -> wrapper.loadSABannerAd(params("banner-1"), container, l))).startsWith("500011:"));
        // before any load there is no ad to notify
        wrapper.notifyBiddingWin(12.5f, CurrencyEnum.CNY, AdnTypeEnum.SELF, null);

        SAInterstitialAd ad = (SAInterstitialAd) load(SAInterstitialAdLoadListener.class,
                l -> wrapper.loadSAInterstitialAd(params("interstitial-1"), l));
        // The request id is what logged() matches the bidding log entries against.
        String requestId = ad.getAdInfo().getAdRequestId();
        wrapper.notifyBiddingWin(12.5f, CurrencyEnum.CNY, AdnTypeEnum.SELF, null);
        wrapper.notifyBiddingLose(10f, CurrencyEnum.CNY, AdnTypeEnum.OTHER, LoseReasonEnum.LOW_PRICE, null);
        assertTrue(logged(SDKLogStage.YTAdAdBiddingSuccessStage, requestId));
        assertTrue(logged(SDKLogStage.YTAdAdBiddingFailureStage, requestId));
        // Each pattern must match the whole recorded hit, so the ts query value must be exactly 13
        // digits.
        assertTrue(tracked("/track/interstitial/win\\?ts=\\d{13}"));
        assertTrue(tracked("/track/interstitial/loss\\?ts=\\d{13}"));
    }

    private boolean tracked(String path) throws InterruptedException {
        // Polls the server's tracking hits for up to 5 s; String.matches needs the regex to cover
        // the entire hit, including its query string.
        return waitFor(() -> server.trackingHits().stream().anyMatch(hit -> hit.matches(path)), 5000);
    }

}
