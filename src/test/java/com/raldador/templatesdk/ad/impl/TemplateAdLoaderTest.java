/*
 * Loads splash, express, interstitial and reward ads through RenderSDK's TemplateAdLoader under
 * Robolectric, shows them in real activities, and checks listener calls and rendered elements.
 * Each listener is a recorder proxy that appends to the shared events list, so assertions read
 * names, arguments and order from that list. Show time only starts once an ad is laid out and its
 * window has focus, which is why tests idle the main looper and then call
 * windowFocusChanged(true). waitFor then alternates fake looper time with short real sleeps until
 * a timed event shows up.
 */
package com.raldador.templatesdk.ad.impl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldador.templatesdk.ad.api.ExpressViewAd;
import com.raldador.templatesdk.ad.api.InterstitialAd;
import com.raldador.templatesdk.ad.api.NativeAdData;
import com.raldador.templatesdk.ad.api.RenderSDK;
import com.raldador.templatesdk.ad.api.RewardAd;
import com.raldador.templatesdk.ad.api.SplashAd;
import com.raldador.templatesdk.ad.api.TemplateAdLoader;
import com.raldador.templatesdk.re.element.StateButton;
import com.raldador.templatesdk.util.TemplateUtils;
import com.seldenix.ssp.ad.callback.ShowListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TemplateAdLoaderTest {
    /**
     * Gives the video tests a real file path for the media player; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new list for each test instance. Entries look like onAdClosed or
     * onAdShowTimeDidChange:500, and the whole list serves as the failure message, so a failing
     * assertion shows what did happen.
     */
    private final List<String> events = new ArrayList<>();
    private ActivityController<Activity> host;
    private Activity activity;
    private FrameLayout container;

    /**
     * setSdk must run before any loader or renderer call goes through RenderSDK. The 100 ms
     * show-time interval means a 1000 ms splash reports 500 on its way to closing, which the first
     * test checks.
     */
    @Before
    public void setUp() {
        RenderSDK.setSdk(app);
        RenderSDK.setShowTimeUpdateTimeInterval(100);
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** The ad data an app hands in: its texts, media and, for app ads, the six elements. */
    static class AdData implements NativeAdData, NativeAdData.AppInfo {
        String template = "";
        String title = "Summer sale";
        String video;
        boolean app;

        @Override public String getTemplate() { return template; }
        @Override public String getTitle() { return title; }
        @Override public String getDesc() { return "Everything half price"; }
        @Override public String getCallToActionText() { return "Open"; }
        @Override public String getImageUrl() { return null; }
        @Override public String getVideoUrl() { return video; }
        @Override public boolean isVideoAd() { return video != null; }
        @Override public AppInfo getAppInfo() { return app ? this : null; }
        @Override public String getName() { return "Demo"; }
        @Override public String getAuthor() { return "Dev"; }
        @Override public String getVersionName() { return "1.0"; }
        @Override public String getPrivacyUrl() { return "https://ads.example/privacy"; }
        @Override public String getPermissionUrl() { return "https://ads.example/permission"; }
        @Override public String getFunctionUrl() { return "https://ads.example/function"; }
        @Override public String getAppIconUrl() { return null; }
    }

    /** A listener that records each call as "name" or "name:firstArgument". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // The handler returns null for every call, so the recorded interfaces must have only void
        // methods or methods that return references; a primitive return would fail on unboxing.
        // args[0] is turned into text, so a boolean argument reads as true or false.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName() + (args == null ? "" : ":" + args[0]));
            return null;
        });
    }

    /**
     * Each round advances the paused main looper by 50 ms of fake time and sleeps 20 ms of real
     * time, so both posted work and timers on other threads can move on. The condition is checked
     * once more after the loop, so a condition met at the deadline still passes. With a condition
     * that is always false, the call is a plain wait.
     */
    private static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * The loader must call back before returning. If it does not, or calls onError instead, the
     * assertion fails with the recorded events as its message.
     */
    private <T> T loaded(Class<T> type, Object[] holder) {
        assertNotNull(events.toString(), holder[0]);
        return type.cast(holder[0]);
    }

    private SplashAd loadSplash(AdData data) {
        Object[] ad = new Object[1];
        RenderSDK.getTemplateAdLoader().loadSplashAd(data, new TemplateAdLoader.SplashAdListener() {
            @Override public void onError(int code, String message) { events.add("loadError:" + message); }
            @Override public void onSplashAdLoad(SplashAd splashAd) { ad[0] = splashAd; }
        });
        return loaded(SplashAd.class, ad);
    }

    /**
     * Runs a 1000 ms splash to its own close. Show time climbs in 100 ms steps, so 500 must
     * appear, lifetime must reach 0, and exposure must come before close. Skip is clicked after
     * the close and must still report onAdSkipped.
     */
    @Test
    public void splashShowsAndClosesAtItsDurationAndOnSkip() throws Exception {
        SplashAd splash = loadSplash(new AdData());
        splash.setDuration(1000);
        splash.showAd(container, activity, recorder(SplashAd.SplashAdInteractionListener.class));
        // Idling renders the splash; only after that does window focus start the show time.
        shadowOf(getMainLooper()).idle();
        host.windowFocusChanged(true);

        assertTrue(events.toString(), waitFor(() -> events.contains("onAdClosed"), 5000));
        assertTrue(events.containsAll(Arrays.asList("onRenderSuccess", "onAdDidShow", "onAdDidExposure",
                "onAdShowTimeDidChange:500", "onAdLifetimeChange:0")));
        assertTrue(events.indexOf("onAdDidExposure") < events.indexOf("onAdClosed"));
        // The title element shows AdData's title.
        assertEquals("Summer sale", splash.getElement("title", TextView.class).getText().toString());

        splash.getElement("skip", View.class).performClick();
        assertTrue(events.contains("onAdSkipped"));
    }

    @Test
    public void quotesAndBackslashesInTheAdTextShowAsGiven() {
        AdData data = new AdData();
        // The title holds double quotes and a backslash. The shown text must equal the input
        // string exactly, neither escaped nor cut off at a quote.
        data.title = "Say \"hi\" to C:\\ads";
        SplashAd splash = loadSplash(data);
        splash.showAd(container, activity, recorder(SplashAd.SplashAdInteractionListener.class));
        shadowOf(getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("onRenderSuccess"));
        assertEquals(data.title, splash.getElement("title", TextView.class).getText().toString());
    }

    @Test
    public void anAdScreenRecreatedWithoutItsAdClosesAtOnce() {
        // adWrapper is static and outlives a single test, so it is cleared here to model a screen
        // rebuilt after its ad was lost. Each screen must then finish during setup.
        InterstitialActivity.adWrapper = null;
        RewardActivity.adWrapper = null;
        assertTrue(Robolectric.buildActivity(InterstitialActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(RewardActivity.class).setup().get().isFinishing());
    }

    private ExpressViewAd showBanner(FrameLayout target) throws Exception {
        // Starts from the packaged banner template and adds one time action: after 300 ms of show
        // time, set the title's visibility to 0, which the tests below read as View.INVISIBLE.
        JSONObject template = new JSONObject(TemplateUtils.readAsset(app, "template_banner.json"));
        template.put("timeActions", new JSONArray("[{\"type\": \"visibility\", \"target\": \"title\", \"beginTime\": 300, \"value\": 0}]"));
        AdData data = new AdData();
        data.template = template.toString();
        Object[] ad = new Object[1];
        RenderSDK.getTemplateAdLoader().loadExpressViewAd(data, new TemplateAdLoader.ExpressViewAdListener() {
            @Override public void onError(int code, String message) { events.add("loadError:" + message); }
            @Override public void onExpressViewAdLoad(ExpressViewAd expressViewAd) { ad[0] = expressViewAd; }
        });
        ExpressViewAd banner = loaded(ExpressViewAd.class, ad);
        // The size is set before showAd, and the rendered root's layout params must carry exactly
        // these numbers.
        banner.setAdSize(320, 100);
        banner.showAd(target, activity, recorder(ExpressViewAd.AdInteractionListener.class));
        return banner;
    }

    @Test
    public void expressShowsAtItsSizeAndTimesOnlyWhileVisible() throws Exception {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        FrameLayout visible = new FrameLayout(activity);
        FrameLayout offScreen = new FrameLayout(activity);
        page.addView(visible, new LinearLayout.LayoutParams(-1, -2));
        // A 5000 px spacer sits between the two slots and pushes the second banner below the
        // window, so it never counts as visible.
        page.addView(new View(activity), new LinearLayout.LayoutParams(-1, 5000));
        page.addView(offScreen, new LinearLayout.LayoutParams(-1, -2));
        activity.setContentView(page);
        ExpressViewAd shown = showBanner(visible);
        ExpressViewAd hidden = showBanner(offScreen);
        shadowOf(getMainLooper()).idle();
        host.windowFocusChanged(true);

        View root = visible.getChildAt(0);
        assertEquals(320, root.getLayoutParams().width);
        assertEquals(100, root.getLayoutParams().height);
        assertTrue(events.contains("onRenderSuccess"));
        TextView shownTitle = shown.getElement("title", TextView.class);
        assertTrue(waitFor(() -> shownTitle.getVisibility() == View.INVISIBLE, 3000));
        // Waits another 500 ms, well past the 300 ms action, so the off-screen banner would have
        // hidden its title if its show time were running.
        waitFor(() -> false, 500);
        assertEquals(View.VISIBLE, hidden.getElement("title", TextView.class).getVisibility());
    }

    @Test
    public void expressReportsItsShowOnceOnScreenWithFocus() throws Exception {
        showBanner(container);
        // Idling lays the banner out, but without window focus no show is reported.
        shadowOf(getMainLooper()).idle();
        assertFalse(events.contains("onAdDidShow"));
        host.windowFocusChanged(true);
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdDidShow"), 3000));
        // Losing and regaining focus must not report a second show.
        host.windowFocusChanged(false);
        host.windowFocusChanged(true);
        assertEquals(1, events.stream().filter("onAdDidShow"::equals).count());
    }

    @Test
    public void expressInAFixedSlotOfAScreenThatHasFocusReportsItsShow() throws Exception {
        // Here focus comes first and the slot is already laid out at a fixed 320 by 100, so the
        // show must be reported without any later focus change.
        host.windowFocusChanged(true);
        FrameLayout slot = new FrameLayout(activity);
        container.addView(slot, new FrameLayout.LayoutParams(320, 100));
        shadowOf(getMainLooper()).idle();
        showBanner(slot);
        assertTrue(waitFor(() -> events.contains("onAdDidShow"), 3000));
    }

    @Test
    public void interstitialShowsInItsActivityAndClosesByItself() throws Exception {
        Object[] ad = new Object[1];
        RenderSDK.getTemplateAdLoader().loadInterstitialAd(new AdData(), InterstitialAd.Template.rate1_1,
                new TemplateAdLoader.InterstitialAdListener() {
                    @Override public void onError(int code, String message) { events.add("loadError:" + message); }
                    @Override public void onInterstitialAdLoad(InterstitialAd interstitialAd) { ad[0] = interstitialAd; }
                });
        InterstitialAd interstitial = loaded(InterstitialAd.class, ad);
        interstitial.setAutoCloseTime(1000);
        interstitial.showInterstitialAd(activity, recorder(InterstitialAd.InterstitialAdInteractionListener.class));

        // Robolectric only records the activity start, so the test builds InterstitialActivity
        // from the recorded intent itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class, started).setup();
        shadowOf(getMainLooper()).idle();
        screen.windowFocusChanged(true);

        // With auto close at 1000 ms, the screen must finish without any tap and report onAdClosed
        // with false as its argument.
        assertTrue(events.toString(), waitFor(() -> screen.get().isFinishing(), 5000));
        assertTrue(events.toString(), events.containsAll(Arrays.asList("onRenderSuccess", "onAdDidShow", "onAdClosed:false")));
        // getActivity must return the screen that showed the ad, not the activity that launched
        // it.
        assertTrue(interstitial.getActivity() == screen.get());
    }

    /**
     * Native graphics gives real text layout, and the portrait 360 by 640 dp screen goes with the
     * rate9_16 template, so link positions come from actual line breaks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void portraitInterstitialOpensEachInfoLinkWhereItShows() throws Exception {
        Object[] ad = new Object[1];
        AdData data = new AdData();
        data.app = true;
        RenderSDK.getTemplateAdLoader().loadInterstitialAd(data, InterstitialAd.Template.rate9_16,
                new TemplateAdLoader.InterstitialAdListener() {
                    @Override public void onError(int code, String message) { events.add("loadError:" + message); }
                    @Override public void onInterstitialAdLoad(InterstitialAd interstitialAd) { ad[0] = interstitialAd; }
                });
        InterstitialAd interstitial = loaded(InterstitialAd.class, ad);
        interstitial.showInterstitialAd(activity, recorder(InterstitialAd.InterstitialAdInteractionListener.class));
        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(InterstitialActivity.class, started).setup().get();
        shadowOf(getMainLooper()).idle();

        TextView six = interstitial.getElement("sixElements", TextView.class);
        Spanned text = (Spanned) six.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] urls = {data.getPrivacyUrl(), data.getPermissionUrl(), data.getFunctionUrl()};
        assertEquals(3, links.length);
        int[] at = new int[2];
        six.getLocationInWindow(at);
        Layout layout = six.getLayout();
        for (int i = 0; i < links.length; i++) {
            // tap the last character of each link, where the window shows it
            int last = text.getSpanEnd(links[i]) - 1;
            int line = layout.getLineForOffset(last);
            // x is the character's left edge plus 2 px, so the tap lands inside the glyph; y is
            // the middle of its line. Both are shifted by the view's position in the window.
            float x = at[0] + layout.getPrimaryHorizontal(last) + 2;
            float y = at[1] + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
            long now = SystemClock.uptimeMillis();
            View window = screen.getWindow().getDecorView();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            // Each tap must open WebViewActivity with that link's URL, in privacy, permission,
            // function order.
            Intent page = shadowOf(screen).getNextStartedActivity();
            assertNotNull(urls[i] + " " + events, page);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("url"));
        }
    }

    @Test
    public void rewardVerifiesAtFifteenSecondsOfShowTime() throws Exception {
        Object[] ad = new Object[1];
        RenderSDK.getTemplateAdLoader().loadRewardAd(new AdData(), new TemplateAdLoader.RewardAdListener() {
            @Override public void onError(int code, String message) { events.add("loadError:" + message); }
            @Override public void onRewardAdLoad(RewardAd rewardAd) { ad[0] = rewardAd; }
        });
        RewardAd reward = loaded(RewardAd.class, ad);
        reward.showRewardAd(activity, recorder(RewardAd.RewardAdInteractionListener.class));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<RewardActivity> screen = Robolectric.buildActivity(RewardActivity.class, started).setup();
        shadowOf(getMainLooper()).idle();
        screen.windowFocusChanged(true);

        // Verification needs 15 s of show time, so the wait allows up to 30 s of real time.
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdRewardVerify"), 30000));
        assertTrue(events.containsAll(Arrays.asList("onRenderSuccess", "onAdDidShow", "onAdDidExposure", "onAdLifetimeChange:0")));
        // After verification, the count element shows this fixed text.
        assertEquals("已获得奖励", reward.getElement("countText", TextView.class).getText().toString());
    }

    @Test
    public void anUnmutedVideoAdPlaysWithSoundUntilMuted() throws Exception {
        String video = folder.newFile("ad.mp4").getAbsolutePath();
        // An empty temp file is enough, because the shadow player is given a 5000 ms duration and
        // no preparation delay for this path. The create listener collects each player the ad
        // makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AdData data = new AdData();
        data.video = video;
        SplashAd splash = loadSplash(data);
        // Unmuted before the show, so the button must start on the sound-on icon and the player at
        // volume 1; one click drops the left volume to 0.
        splash.setMuted(false);
        splash.showAd(container, activity, recorder(SplashAd.SplashAdInteractionListener.class));
        shadowOf(getMainLooper()).idle();
        host.windowFocusChanged(true);
        assertTrue(waitFor(() -> !players.isEmpty(), 3000));

        StateButton mute = splash.getElement("mute", StateButton.class);
        int soundOn = app.getResources().getIdentifier("icon_shengyin", "drawable", app.getPackageName());
        assertEquals(soundOn, shadowOf(mute.getImageView().getDrawable()).getCreatedFromResId());
        assertEquals(1f, players.get(0).getLeftVolume(), 0f);
        mute.performClick();
        assertEquals(0f, players.get(0).getLeftVolume(), 0f);
    }

    @Test
    public void perAdControlsActOnTheShownAd() throws Exception {
        String video = folder.newFile("ad.mp4").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AdData data = new AdData();
        data.video = video;
        data.app = true;
        SplashAd splash = loadSplash(data);
        // Muted before the show, so the button starts on the muted icon; the focus listener
        // records show-status changes as events.
        splash.setMuted(true);
        splash.setFocusListener(recorder(ShowListener.class));
        splash.showAd(container, activity, recorder(SplashAd.SplashAdInteractionListener.class));
        shadowOf(getMainLooper()).idle();
        TextView title = splash.getElement("title", TextView.class);
        TextView desc = splash.getElement("desc", TextView.class);
        // registered before the show time starts, so a slow machine cannot pass 300 ms first
        splash.registerTimeVisibilityAction("title", 300, false);
        // At 300 ms the desc moves by 10 px and 20 px, checked below on translationX and
        // translationY.
        splash.registerTimeTranslateAction("desc", 300, 10, 20, 0);
        host.windowFocusChanged(true);

        StateButton mute = splash.getElement("mute", StateButton.class);
        int muted = app.getResources().getIdentifier("icon_jingyin", "drawable", app.getPackageName());
        assertEquals(muted, shadowOf(mute.getImageView().getDrawable()).getCreatedFromResId());
        // A video ad hides the main image.
        assertEquals(View.GONE, splash.getElement("mainImage", View.class).getVisibility());

        assertTrue(waitFor(() -> title.getVisibility() == View.INVISIBLE, 3000));
        assertEquals(10f, desc.getTranslationX(), 0f);
        assertEquals(20f, desc.getTranslationY(), 0f);
        assertTrue(events.toString(), events.contains("onViewShowStatusChange:true"));

        TextView sixElements = splash.getElement("sixElements", TextView.class);
        Spanned text = (Spanned) sixElements.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        // Calling the first span directly must open the privacy URL in WebViewActivity.
        links[0].onClick(sixElements);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://ads.example/privacy", page.getStringExtra("url"));
        WebViewActivity pageScreen = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The page's web view is the first child of the content view, and it must refuse mixed
        // content.
        WebView web = (WebView) ((ViewGroup) pageScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertFalse(events.contains("onRenderFailure"));
    }
}
