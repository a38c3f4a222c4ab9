/*
 * End-to-end tests of the ad SDK's public load and show calls, run against the AdServer from
 * StandIn.server() on a 360 by 640 dp screen. Each test loads an ad through
 * SAAdSDK.getLoadManager() and attaches a proxy listener that appends callback names to events. It
 * then puts the ad's view into the host activity's container or opens AdActivity from the started
 * intent. Finally it polls with waitFor until the expected callbacks, server tracking hits and SDK
 * log stages appear. Banner, express feed, interstitial, native feed and draw ads are covered,
 * along with a missing-width error and two loads that overlap.
 */
package com.seldenix.ssp.ad;

import static com.seldenix.ssp.ad.StandIn.findText;
import static com.seldenix.ssp.ad.StandIn.logged;
import static com.seldenix.ssp.ad.StandIn.tap;
import static com.seldenix.ssp.ad.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldenix.ssp.ad.api.n.SAAdLoadManager;
import com.seldenix.ssp.ad.api.n.SAAdSDK;
import com.seldenix.ssp.ad.api.n.SABannerAd;
import com.seldenix.ssp.ad.api.n.SADrawAd;
import com.seldenix.ssp.ad.api.n.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.n.SAInterstitialAd;
import com.seldenix.ssp.ad.api.n.SANativeFeedAdData;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.AdType;
import com.seldenix.ssp.ad.core.impl.AdActivity;
import com.seldenix.ssp.ad.core.impl.BaseAdImpl;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.webview.WebViewActivity;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdTypesTest {
    /**
     * A CopyOnWriteArrayList, so waitFor predicates, streams and toString can go over it while a
     * listener call appends, with no ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Kept for tracked(), which reads its tracking hits, and for the native test, which builds
     * material URLs from its base URL.
     */
    private AdServer server;
    private ActivityController<Activity> host;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.init("demo-app");
        // The controller is kept so that tests can later change the host window's focus.
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // ads load after the app's screen is up and has focus
        host.windowFocusChanged(true);
    }

    /** Loads through the SDK's start; gives the ad, or the failure's code. */
    private <T> Object load(BiConsumer<SAScene, SAAdLoadManager.LoadListener<T>> loader, SAScene scene) throws Exception {
        // A one-slot array lets the listener hand its result out of the callback; the slot ends up
        // holding either the ad or a boxed Integer error code.
        Object[] result = new Object[1];
        loader.accept(scene, into(result, 0));
        // Fails the test if neither callback arrives within 5 seconds.
        assertTrue(waitFor(() -> result[0] != null, 5000));
        return result[0];
    }

    /** A load listener that puts the ad, or the failure's code, at this index. */
    private static <T> SAAdLoadManager.LoadListener<T> into(Object[] results, int index) {
        return new SAAdLoadManager.LoadListener<T>() {
            @Override
            public void onSuccess(T data) {
                results[index] = data;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                results[index] = errorCode;
            }
        };
    }

    private static SAScene scene(String posId) {
        // Banner and express loads need the width 360 set here; without it they fail with 4099, as
        // a later test shows, and the height 0 is passed as is.
        return new SAScene.Builder().setPosId(posId).setExpressViewSize(360, 0).build();
    }

    /** A listener that notes each call's name, and the arguments of a progress call. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // A JDK dynamic proxy implements any listener interface, so every callback is recorded
        // without writing each method.
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered directly: equals by identity, hashCode as 0 and toString
            // as the interface name, so none of them shows up in events.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            // Progress calls keep their arguments, as in onVideoProgressChange[500, 1000], so the
            // draw test can match both numbers; every other call is recorded by name only.
            events.add(method.getName().equals("onVideoProgressChange") ? method.getName() + Arrays.toString(args) : method.getName());
            // Every call returns null, which suits void listener methods; a method with a
            // primitive return type would make the proxy throw.
            return null;
        });
    }

    private boolean heard(String event) throws InterruptedException {
        return waitFor(() -> events.contains(event), 5000);
    }

    private boolean tracked(String path) throws InterruptedException {
        // Passes once any request recorded by the server matches the given regex, within 5
        // seconds.
        return waitFor(() -> server.trackingHits().stream().anyMatch(hit -> hit.matches(path)), 5000);
    }

    /** Puts a rendered ad's view on the screen, as an app showing it does; its show is heard once. */
    private void attach(View adView) throws InterruptedException {
        assertNotNull(adView);
        container.addView(adView);
        assertTrue(events.toString(), heard("onAdShow"));
        // An always-false condition used as a 300 ms wait, so a duplicate onAdShow has time to
        // arrive before the count.
        waitFor(() -> false, 300);
        assertEquals(events.toString(), 1, events.stream().filter("onAdShow"::equals).count());
    }

    /** Taps the view; the ad's click is heard, tracked and opens the landing page. */
    private void clickThrough(View view, String type) throws Exception {
        tap(view);
        assertTrue(events.toString(), heard("onAdClick"));
        // The click hit must carry a 13-digit ts; unlike the show patterns, this one has no oaid
        // part.
        assertTrue(tracked("/track/" + type + "/click\\?ts=\\d{13}"));
        // Takes the next started intent off Robolectric's queue, and that intent must open
        // WebViewActivity as the landing page.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    /** Shows the interstitial from the host screen, as an app does, and builds the AdActivity it started. */
    private ActivityController<AdActivity> open(SAInterstitialAd ad) {
        ad.setInterstitialAdInteractionListener(recorder(SAInterstitialAd.InteractionListener.class));
        ad.showInterstitialAdInActivity(activity);
        // Robolectric records started activities without launching them, so the intent from the
        // show call is used to build and set up AdActivity.
        return Robolectric.buildActivity(AdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Loads a banner for this placement, listens to it and renders it. */
    private SABannerAd renderedBanner(String posId) throws Exception {
        SABannerAd banner = (SABannerAd) load(SAAdSDK.getLoadManager()::loadBannerAd, scene(posId));
        banner.setInteractionListener(recorder(SABannerAd.InteractionListener.class));
        // render comes after the listener is set, so its render callbacks are recorded.
        banner.render();
        return banner;
    }

    @Test
    public void aBannerRendersItsMaterialAndReportsShowAndClick() throws Exception {
        SABannerAd banner = renderedBanner("banner-1");
        // Checked without waiting, so the render success must be reported before render returns.
        assertTrue(events.toString(), events.contains("onAdRenderSuccess"));
        assertNotNull(findText(banner.getAdView(), "Demo banner"));
        attach(banner.getAdView());
        assertTrue(tracked("/track/banner/show\\?ts=\\d{13}&oaid=.*"));
        // The show must also reach the SDK log under this ad's request id.
        assertTrue(logged(SDKLogStage.YTAdAdShowAdSuccessStage, banner.getAdInfo().getAdRequestId()));
        // The tap goes to the call-to-action view from the implementation's viewHolder rather than
        // to the whole ad view.
        clickThrough(((BaseAdImpl) banner).viewHolder.getCallToActionView(), "banner");
    }

    @Test
    public void anExpressFeedRendersItsMaterialAndReportsShowAndClick() throws Exception {
        SAExpressFeedAd feed = (SAExpressFeedAd) load(SAAdSDK.getLoadManager()::loadExpressFeedAd, scene("express-1"));
        feed.setInteractionListener(recorder(SAExpressFeedAd.InteractionListener.class));
        feed.render();
        assertTrue(events.toString(), events.contains("onAdRenderSuccess"));
        assertNotNull(findText(feed.getAdView(), "Demo express feed"));
        attach(feed.getAdView());
        assertTrue(tracked("/track/express/show\\?ts=\\d{13}&oaid=.*"));
        clickThrough(((BaseAdImpl) feed).viewHolder.getCallToActionView(), "express");
    }

    @Test
    public void materialTextWithQuotesBackslashesAndLineBreaksShowsAsTheServerSentIt() throws Exception {
        SABannerAd banner = renderedBanner("banner-quoted");
        assertTrue(events.toString(), events.contains("onAdRenderSuccess"));
        // The title and description must show the quotes, the backslashes and the line break as
        // literal characters, with no escapes left in or doubled.
        assertEquals("Say \"hi\" \\ to C:\\temp", ((BaseAdImpl) banner).viewHolder.getTitleTextView().getText().toString());
        assertEquals("Line one\nline two", ((BaseAdImpl) banner).viewHolder.getDescTextView().getText().toString());
    }

    @Test
    public void aBannersCloseButtonTakesItOffTheScreenAndLogsTheClose() throws Exception {
        SABannerAd banner = renderedBanner("banner-1");
        attach(banner.getAdView());
        tap(((BaseAdImpl) banner).viewHolder.getCloseView());
        assertTrue(events.toString(), heard("onAdClose"));
        // Closing removes the ad view from the container and leaves the banner no longer ready.
        assertEquals(0, container.getChildCount());
        assertFalse(banner.isReady());
        assertTrue(logged(SDKLogStage.YTAdAdCloseAdStage, banner.getAdInfo().getAdRequestId()));
    }

    @Test
    public void overlappingLoadsEachBuildTheAdOfTheirOwnRequest() throws Exception {
        Object[] ads = new Object[2];
        // Both loads start before either one ends; each listener writes its own slot, and the wait
        // needs both slots filled.
        SAAdSDK.getLoadManager().loadBannerAd(scene("banner-1"), into(ads, 0));
        SAAdSDK.getLoadManager().loadSplashAd(scene("splash-1"), into(ads, 1));
        assertTrue(waitFor(() -> ads[0] != null && ads[1] != null, 5000));
        // Each ad's BaseAd must carry its own type and posId, so a response is never built into
        // the other request's ad.
        BaseAd banner = ((BaseAdImpl) ads[0]).baseAd;
        BaseAd splash = ((BaseAdImpl) ads[1]).baseAd;
        assertEquals(AdType.BANNER + " banner-1", banner.adType + " " + banner.posId);
        assertEquals(AdType.SPLASH + " splash-1", splash.adType + " " + splash.posId);
    }

    @Test
    public void bannerAndExpressLoadsWithoutAWidthFailWith4099() throws Exception {
        // This scene has no express view size, unlike the ones scene() builds.
        SAScene noWidth = new SAScene.Builder().setPosId("banner-1").build();
        assertEquals(4099, load(SAAdSDK.getLoadManager()::loadBannerAd, noWidth));
        assertEquals(4099, load(SAAdSDK.getLoadManager()::loadExpressFeedAd, noWidth.newBuilder().setPosId("express-1").build()));
    }

    @Test
    public void anInterstitialOpensInTheAdActivityIsShownAndDismissed() throws Exception {
        SAInterstitialAd ad = (SAInterstitialAd) load(SAAdSDK.getLoadManager()::loadInterstitialAd, scene("interstitial-1"));
        ad.setInterstitialAdInteractionListener(recorder(SAInterstitialAd.InteractionListener.class));
        ad.showInterstitialAdInActivity(activity);
        // Showing starts an activity rather than adding a view, and the started intent must target
        // AdActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AdActivity> page = Robolectric.buildActivity(AdActivity.class, intent).setup();
        // The viewHolder is filled in while AdActivity sets up, so the test waits up to 2 seconds
        // before using it.
        assertTrue(waitFor(() -> ((BaseAdImpl) ad).viewHolder != null, 2000));
        // As on the host screen, the ad page gets window focus before the show is expected.
        page.windowFocusChanged(true);
        assertTrue(events.toString(), heard("onAdShow"));
        assertNotNull(findText(page.get().getWindow().getDecorView(), "Demo interstitial"));
        assertTrue(tracked("/track/interstitial/show\\?ts=\\d{13}&oaid=.*"));

        tap(((BaseAdImpl) ad).viewHolder.getCloseView());
        assertTrue(events.toString(), heard("onAdDismiss"));
        // Closing must finish AdActivity, and the close is logged under the request id.
        assertTrue(page.get().isFinishing());
        assertTrue(logged(SDKLogStage.YTAdAdCloseAdStage, ad.getAdInfo().getAdRequestId()));
    }

    @Test
    public void anInterstitialsSkipIsReportedAndClosesIt() throws Exception {
        SAInterstitialAd ad = (SAInterstitialAd) load(SAAdSDK.getLoadManager()::loadInterstitialAd, scene("interstitial-1"));
        ActivityController<AdActivity> page = open(ad);
        page.windowFocusChanged(true);
        assertTrue(events.toString(), heard("onAdShow"));
        // The skip control is found by its displayed text and then tapped.
        TextView skip = findText(page.get().getWindow().getDecorView(), "跳过");
        assertNotNull(skip);
        tap(skip);
        assertTrue(events.toString(), heard("onSkippedVideo"));
        // A skip both reports onSkippedVideo and finishes the ad page, with its own tracking hit
        // and log stage.
        assertTrue(page.get().isFinishing());
        assertTrue(tracked("/track/interstitial/skip\\?ts=\\d{13}"));
        assertTrue(logged(SDKLogStage.YTAdAdSkipAdStage, ad.getAdInfo().getAdRequestId()));
    }

    @Test
    public void theBackKeyDismissesAnInterstitial() throws Exception {
        SAInterstitialAd ad = (SAInterstitialAd) load(SAAdSDK.getLoadManager()::loadInterstitialAd, scene("interstitial-1"));
        AdActivity page = open(ad).get();
        // Both key-down and key-up are dispatched, as a real back press delivers them.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(events.toString(), heard("onAdDismiss"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aNativeFeedHandsBackItsMaterialAndReportsShowAndATapOnARegisteredView() throws Exception {
        SANativeFeedAdData ad = (SANativeFeedAdData) load(SAAdSDK.getLoadManager()::loadNativeFeedAdData, scene("native-1"));
        assertEquals("Demo native feed", ad.getMaterialTittle());
        assertEquals("A plain native ad from the stand-in", ad.getMaterialDesc());
        // The image and icon URLs are expected on the server's base URL, so material links point
        // back at the AdServer.
        assertEquals(server.baseUrl() + "/files/splash.png", ad.getMaterialImgUrl().get(0));
        assertEquals(server.baseUrl() + "/files/icon.png", ad.getMaterialIconUrl());

        LinearLayout card = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getMaterialTittle());
        card.addView(title, new LinearLayout.LayoutParams(300, 100));
        // Only title is in the clickable list, and it is the view tapped at the end.
        ad.registerInteractionView(activity, card, null, new ArrayList<>(Arrays.asList(title)),
                recorder(SANativeFeedAdData.InteractionListener.class));
        // Registering alone must not report a show while the card is not yet attached to the
        // screen.
        waitFor(() -> false, 200);
        assertFalse("no show before the card is on screen", events.contains("onAdShow"));
        // Attaching the card to the focused host window is what triggers the show.
        container.addView(card);
        assertTrue(events.toString(), heard("onAdShow"));
        assertTrue(tracked("/track/native/show\\?ts=\\d{13}&oaid=.*"));

        clickThrough(title, "native");
    }

    @Test
    public void aDrawAdRendersPlaysItsVideoOnceShownAndReportsShowAndClick() throws Exception {
        // Every data source gets a 1000 ms clip, so the draw video ends well within heard's wait.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SADrawAd draw = (SADrawAd) load(SAAdSDK.getLoadManager()::loadDrawAd, scene("draw-1"));
        draw.setDrawAdInteractionListener(recorder(SADrawAd.InteractionListener.class));
        draw.setDrawAdVideoListener(recorder(SADrawAd.VideoListener.class));
        draw.render();
        assertTrue(events.toString(), events.contains("onAdRenderSuccess"));
        assertNotNull(findText(draw.getAdView(), "Demo draw video"));
        // 500 ms after render, with the view still detached, the video must not have started.
        waitFor(() -> false, 500);
        assertFalse("the video waits for the show: " + events, events.contains("onVideoStart"));
        attach(draw.getAdView());
        assertTrue(tracked("/track/draw/show\\?ts=\\d{13}&oaid=.*"));

        assertTrue(events.toString(), heard("onVideoStart"));
        assertTrue(events.toString(), heard("onVideoEnd"));
        // At least one progress report needs a positive position and a duration of 1000.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.matches("onVideoProgressChange\\[[1-9]\\d*, 1000]")));
        assertTrue(tracked("/track/draw/video-start"));
        assertTrue(tracked("/track/draw/video-end"));
        clickThrough(((BaseAdImpl) draw).viewHolder.getCallToActionView(), "draw");
    }

    @Test
    public void aDrawVideoPausesWhileTheAdIsOffTheScreen() throws Exception {
        // 5000 ms keeps the video from ending while the pause is checked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        SADrawAd draw = (SADrawAd) load(SAAdSDK.getLoadManager()::loadDrawAd, scene("draw-1"));
        draw.setDrawAdVideoListener(recorder(SADrawAd.VideoListener.class));
        draw.render();
        // Added directly rather than through attach(), because no interaction listener is set here
        // and no onAdShow would be heard.
        container.addView(draw.getAdView());
        assertTrue(events.toString(), heard("onVideoStart"));
        // Taking focus from the host window takes the ad off the screen.
        host.windowFocusChanged(false);
        assertTrue(events.toString(), heard("onVideoPause"));
        // Cleared so that the next onVideoStart can only be the restart after focus comes back.
        events.clear();
        host.windowFocusChanged(true);
        assertTrue(events.toString(), heard("onVideoStart"));
    }
}
