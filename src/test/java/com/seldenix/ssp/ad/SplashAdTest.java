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
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.api.n.SAAdLoadManager;
import com.seldenix.ssp.ad.api.n.SAAdSDK;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.api.n.SASplashAd;
import com.seldenix.ssp.ad.core.impl.SDKConstants;
import com.seldenix.ssp.ad.core.impl.SplashAdImpl;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.webview.WebViewActivity;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SplashAdTest {
    /**
     * Names of the listener methods called, in the order they were called.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private AdServer server;
    private ActivityController<Activity> host;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.init("demo-app");
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private Object load(String posId) throws Exception {
        return load(new SAScene.Builder().setPosId(posId).build());
    }

    private Object load(SAScene scene) throws Exception {
        // A one-element array lets the anonymous listener hand back its answer: the ad on success,
        // or the Integer error code on failure.
        Object[] result = new Object[1];
        SAAdSDK.getLoadManager().loadSplashAd(scene,
                new SAAdLoadManager.LoadListener<SASplashAd>() {
                    @Override
                    public void onSuccess(SASplashAd data) {
                        result[0] = data;
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        result[0] = errorCode;
                    }
                });
        // The test fails if neither listener method is called within 5 s.
        assertTrue(waitFor(() -> result[0] != null, 5000));
        return result[0];
    }

    private SplashAdImpl show(String posId) throws Exception {
        return show(new SAScene.Builder().setPosId(posId).build());
    }

    private SplashAdImpl show(SAScene scene) throws Exception {
        SplashAdImpl splash = (SplashAdImpl) load(scene);
        // A dynamic proxy records any listener method without implementing each one; Java ignores
        // the boolean that events.add returns for void methods.
        splash.setSplashAdInteractionListener((SASplashAd.InteractionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SASplashAd.InteractionListener.class},
                (proxy, method, args) -> events.add(method.getName())));
        splash.showSplashAdInContainer(container, activity);
        // The result of this wait is not checked; the onAdShow wait below decides whether the show
        // succeeded.
        waitFor(() -> container.getChildCount() > 0, 2000);
        // Window focus is given to the host before the test waits for onAdShow.
        host.windowFocusChanged(true);
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdShow"), 5000));
        return splash;
    }

    private boolean tracked(String path) throws InterruptedException {
        // Each tracking hit is matched against the whole regular expression, so query parameters
        // must appear in the given order.
        return waitFor(() -> server.trackingHits().stream().anyMatch(hit -> hit.matches(path)), 5000);
    }

    @Test
    public void aSplashShowsItsMaterialIsTrackedAndClosesAtTheEndOfItsCountdown() throws Exception {
        SplashAdImpl splash = show("splash-1");
        String requestId = splash.getAdInfo().getAdRequestId();
        assertNotNull(findText(container, "Demo splash"));
        // The show URL must carry a 13-digit ts followed by an oaid parameter.
        assertTrue(tracked("/track/splash/show\\?ts=\\d{13}&oaid=.*"));
        assertTrue(logged(SDKLogStage.YTAdAdShowAdSuccessStage, requestId));
        // The countdown is given up to 8 s to end before onAdTimeOver must have arrived.
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdTimeOver"), 8000));
        assertTrue(logged(SDKLogStage.YTAdAdCloseAdStage, requestId));
    }

    @Test
    public void skipAndClickReachTheListenerAndTheClickOpensTheLandingPage() throws Exception {
        SplashAdImpl splash = show("splash-1");
        tap(splash.viewHolder.getCallToActionView());
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdClick"), 2000));
        assertTrue(tracked("/track/splash/click\\?ts=\\d{13}"));
        // The click starts WebViewActivity, with the server's landing page in the
        // adn_sdk_webView_url extra.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/landing.html", page.getStringExtra("adn_sdk_webView_url"));

        // Skip is tapped after the click, on the same splash, and must still reach the listener.
        tap(splash.viewHolder.getSkipView());
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdSkip"), 2000));
        assertTrue(logged(SDKLogStage.YTAdAdSkipAdStage, splash.getAdInfo().getAdRequestId()));
    }

    /** Shows the shake splash loaded for this scene, shakes the device and tells whether that clicked it. */
    private boolean shakeClicks(SAScene scene) throws Exception {
        // A linear-acceleration sensor is added to the shadow SensorManager before show, so it
        // exists when the splash shows.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(accelerometer);
        show(scene);
        // Two events of 12 on the x axis, 10 ms apart and stamped with the real nanoTime, are sent
        // to every registered listener.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(10);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(System.nanoTime()).setValues(new float[]{12f, 0f, 0f}).build());
        }
        // False means no click arrived within 2 s of the shake.
        return waitFor(() -> events.contains("onAdClick"), 2000);
    }

    @Test
    public void aShakeSplashTurnsAShakeIntoItsClick() throws Exception {
        assertTrue(events.toString(), shakeClicks(new SAScene.Builder().setPosId("splash-shake").build()));
    }

    @Test
    public void aShakeSplashLoadedWithItsShakeOffIgnoresAShake() throws Exception {
        // The same shake splash, loaded with shake turned off in its scene, must not turn a shake
        // into a click.
        assertFalse(events.toString(), shakeClicks(new SAScene.Builder().setPosId("splash-shake").setEnableShake(false).build()));
    }

    @Test
    public void loadsFailWithTheirCodes() throws Exception {
        // An empty position id fails with code 4098.
        assertEquals(4098, load(""));
        // The server's no-fill and refused positions fail with the SDK's not-filled and
        // remote-config codes.
        assertEquals(SDKConstants.ERROR_REQUEST_NOT_FILL, load("splash-nothing"));
        assertEquals(SDKConstants.ERROR_CONFIG_REMOTE_CONFIG, load("splash-refused"));
    }

    @Test
    public void biddingNoticesReachTheLogAndTheWinAndLossUrls() throws Exception {
        SASplashAd splash = (SASplashAd) load("splash-1");
        String requestId = splash.getAdInfo().getAdRequestId();
        // A win and then a loss are reported on the same loaded ad, and each must reach both the
        // log and its own tracking URL.
        splash.notifyBiddingWin(12.5f, CurrencyEnum.CNY, AdnTypeEnum.SELF, null);
        splash.notifyBiddingLose(10f, CurrencyEnum.CNY, AdnTypeEnum.OTHER, LoseReasonEnum.LOW_PRICE, null);
        assertTrue(logged(SDKLogStage.YTAdAdBiddingSuccessStage, requestId));
        assertTrue(logged(SDKLogStage.YTAdAdBiddingFailureStage, requestId));
        assertTrue(tracked("/track/splash/win\\?ts=\\d{13}"));
        assertTrue(tracked("/track/splash/loss\\?ts=\\d{13}"));
    }
}
