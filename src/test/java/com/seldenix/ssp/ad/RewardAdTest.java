/*
 * Covers reward ads loaded through the new load manager: server-verified and local rewards, a
 * refused claim, the ending page, close confirmation, the task dialog, landscape choice and show
 * failure. load waits for either callback and stores the ad or the error code. show starts the ad
 * as an app would, builds the started activity, waits for the template to attach and focuses it.
 * listen records callback names and each RewardInfo, which may be null. ending reads RewardAd's
 * private templateHolder by reflection. claim posts to the server's reward endpoint directly, so
 * the transaction is already used when the SDK claims it.
 */
package com.seldenix.ssp.ad;

import static android.os.Looper.getMainLooper;
import static com.seldenix.ssp.ad.StandIn.findText;
import static com.seldenix.ssp.ad.StandIn.logged;
import static com.seldenix.ssp.ad.StandIn.tap;
import static com.seldenix.ssp.ad.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.seldenix.ssp.ad.api.n.SAAdLoadManager;
import com.seldenix.ssp.ad.api.n.SAAdSDK;
import com.seldenix.ssp.ad.api.n.SARewardAd;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.bean.RewardInfo;
import com.seldenix.ssp.ad.core.impl.AdActivity;
import com.seldenix.ssp.ad.core.impl.AdLandscapeActivity;
import com.seldenix.ssp.ad.core.impl.RewardAd;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.webview.WebViewActivity;
import com.seldenix.ssp.ad.dialog.RewardTaskDialog;
import com.seldenix.ssp.ad.dialog.RewardVideoVerifyDialog;
import com.raldador.templatesdk.ad.api.BaseAdViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RewardAdTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One entry per onAdRewardVerify, including null ones, which a CopyOnWriteArrayList accepts.
     */
    private final List<RewardInfo> rewards = new CopyOnWriteArrayList<>();
    private AdServer server;
    private Activity host;
    /**
     * The last ad page built by show, kept for focus, Back and finishing checks.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.init("demo-app");
        // Videos last 4000 ms by default; the local-reward test shortens this to 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RewardAd load(String posId) throws Exception {
        Object[] result = new Object[1];
        // The user id goes out with the scene; the first test finds it in the server's reward
        // claim.
        SAAdSDK.getLoadManager().loadRewardAd(new SAScene.Builder().setPosId(posId).setUserId("user-1").build(),
                new SAAdLoadManager.LoadListener<SARewardAd>() {
                    @Override
                    public void onSuccess(SARewardAd data) {
                        result[0] = data;
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        result[0] = errorCode;
                    }
                });
        assertTrue(waitFor(() -> result[0] != null, 5000));
        // On failure result[0] is an Integer error code and this cast throws.
        return (RewardAd) result[0];
    }

    /** Shows the ad as an app does, then builds the activity it started and gives it focus. */
    private void show(RewardAd ad) throws Exception {
        listen(ad);
        ad.showRewardAdInActivity(host);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started page is tied to the ad through its "uuid" extra, which must be the request
        // id.
        assertEquals(ad.getAdInfo().getAdRequestId(), intent.getStringExtra("uuid"));
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Waits until the ad's template is attached to the page before focusing it.
        assertTrue(waitFor(() -> ad.viewHolder != null && ad.viewHolder.getRootView().getParent() != null, 3000));
        screen.windowFocusChanged(true);
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdShow"), 5000));
    }

    private void listen(RewardAd ad) {
        ad.setRewardAdInteractionListener((SARewardAd.InteractionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SARewardAd.InteractionListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    if (method.getName().equals("onAdRewardVerify")) {
                        rewards.add((RewardInfo) args[0]);
                    }
                    return null;
                }));
    }

    private static String text(RewardAd ad) {
        // Looks the countdown text up by its view id name; this fails if the template has no such
        // TextView.
        return ((TextView) ad.viewHolder.getViewById("reward_time_text_view")).getText().toString();
    }

    /** The ending page's template, which RewardAd keeps to itself. */
    private static BaseAdViewHolder ending(RewardAd ad) {
        try {
            // The field name must match RewardAd's; a reflective failure becomes an
            // AssertionError, so the test fails rather than erroring out.
            Field field = RewardAd.class.getDeclaredField("templateHolder");
            field.setAccessible(true);
            return (BaseAdViewHolder) field.get(ad);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void startedPage() {
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The click must start the WebView page with the server's landing URL in its extra.
        assertEquals(server.baseUrl() + "/page/landing.html", page.getStringExtra("adn_sdk_webView_url"));
    }

    /** Claims the transaction at the stand-in before the SDK does, so the SDK's claim is refused. */
    private void claim(String transId, String posId) throws Exception {
        // The JSON body is Base64-encoded as UTF-8 bytes before posting; the transId is the ad's
        // request id, the same one the SDK claims later.
        String body = "{\"transId\":\"" + transId + "\",\"placementId\":\"" + posId + "\",\"appId\":\"demo-app\"}";
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/delivery/request/getad/serverReward").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(Base64.getEncoder().encode(body.getBytes(StandardCharsets.UTF_8)));
        }
        // A 200 means the server took this claim, so the SDK's later claim for the same
        // transaction is refused.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void aServerVerifiedRewardPaysAtItsTimeThenTheEndingPageClicksAndCloses() throws Exception {
        RewardAd ad = load("reward-1");
        String requestId = ad.getAdInfo().getAdRequestId();
        show(ad);
        // A portrait ad opens in AdActivity.
        assertEquals(AdActivity.class, screen.get().getClass());
        // The countdown text may show 1 or 2 seconds, which allows for timing slack in when it is
        // first read.
        assertTrue(waitFor(() -> text(ad).matches("奖励将于[12]秒之后发放"), 3000));
        assertTrue(logged(SDKLogStage.YTAdAdVideoStartStage, requestId));
        assertTrue(rewards.isEmpty());

        // Up to 4 s for the server-verified reward to arrive.
        assertTrue(events.toString(), waitFor(() -> !rewards.isEmpty(), 4000));
        RewardInfo info = rewards.get(0);
        assertTrue(info.toString(), info.isValid());
        assertEquals(requestId, info.getTransId());
        // The newest claim at the server must carry this ad's transaction, position and user.
        Map<String, Object> claim = server.rewardRequests().get(server.rewardRequests().size() - 1);
        assertEquals(requestId, claim.get("transId"));
        assertEquals("reward-1", claim.get("placementId"));
        assertEquals("user-1", claim.get("userId"));
        assertEquals("恭喜获得奖励！", text(ad));
        View fixedCountdown = ad.viewHolder.getViewById("rewardTime");
        // A "rewardTime" view may exist, but it must not be visible next to the ad's own
        // countdown.
        assertFalse("a second countdown that ignores the ad's reward time", fixedCountdown != null && fixedCountdown.isShown());
        assertTrue(logged(SDKLogStage.YTAdAdServerRewardResponseSuccessStage, requestId));

        // The ending page's template appears later; it must share the video template's parent, so
        // it is drawn on the same page.
        assertTrue(waitFor(() -> ending(ad) != null, 5000));
        BaseAdViewHolder ending = ending(ad);
        assertEquals(ad.viewHolder.getRootView().getParent(), ending.getRootView().getParent());
        assertNotNull(findText(ending.getRootView(), "跳转详情页或第三方应用"));
        tap(ending.getCallToActionView());
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdClick"), 2000));
        startedPage();

        // Closing from the ending page finishes the activity, and the reward is still paid only
        // once.
        tap(ending.getCloseView());
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdClose"), 2000));
        assertTrue(screen.get().isFinishing());
        assertTrue(logged(SDKLogStage.YTAdAdCloseAdStage, requestId));
        assertEquals(1, rewards.size());
    }

    @Test
    public void aLocalRewardPaysNullAndARefusedClaimPaysAnInvalidReward() throws Exception {
        // a video shorter than the reward time: its ending page waits for the reward
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RewardAd local = load("reward-local");
        show(local);
        // The video has ended before the reward time, and no ending page has been built yet.
        assertTrue(logged(SDKLogStage.YTAdAdVideoFinishStage, local.getAdInfo().getAdRequestId()));
        assertTrue(rewards.isEmpty());
        assertNull(ending(local));
        assertTrue(events.toString(), waitFor(() -> !rewards.isEmpty(), 5000));
        // A local reward arrives as a null RewardInfo, and the server never sees a claim for this
        // ad.
        assertNull(rewards.get(0));
        assertNotNull(ending(local));
        String localId = local.getAdInfo().getAdRequestId();
        assertTrue(server.rewardRequests().stream().noneMatch(claim -> localId.equals(claim.get("transId"))));
        assertTrue(logged(SDKLogStage.YTAdAdRewardEffectiveStage, localId));
        // after the reward, Back closes at once
        screen.get().onBackPressed();
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdClose"), 2000));

        rewards.clear();
        RewardAd refused = load("reward-1");
        String refusedId = refused.getAdInfo().getAdRequestId();
        // Claimed before the show, so the SDK's claim during the video is refused.
        claim(refusedId, "reward-1");
        show(refused);
        assertTrue(events.toString(), waitFor(() -> !rewards.isEmpty(), 5000));
        // A refusal still arrives as a non-null RewardInfo, but one that is not valid.
        assertNotNull("the server's refusal is an answer", rewards.get(0));
        assertFalse(rewards.get(0).isValid());
        assertTrue(logged(SDKLogStage.YTAdAdServerRewardResponseSuccessStage, refusedId));
    }

    @Test
    public void anAdShownFromItsLoadListenerAndDroppedByTheAppStillShows() throws Exception {
        // The ad is referenced only inside this listener, which shows it at once; the test keeps
        // no reference to it.
        SAAdSDK.getLoadManager().loadRewardAd(new SAScene.Builder().setPosId("reward-1").build(),
                new SAAdLoadManager.LoadListener<SARewardAd>() {
                    @Override
                    public void onSuccess(SARewardAd data) {
                        listen((RewardAd) data);
                        data.showRewardAdInActivity(host);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        events.add("onFailure");
                    }
                });
        // peek does not consume the start, so the intent is still there at getNextStartedActivity
        // below.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        // Three collections with short pauses give the JVM a chance to reclaim anything held only
        // weakly; System.gc gives no guarantee.
        for (int i = 0; i < 3; i++) {
            System.gc();
            Thread.sleep(50);
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page is built as AdActivity, which the portrait "reward-1" ad uses; it must neither
        // finish nor fail to show.
        screen = Robolectric.buildActivity(AdActivity.class, intent).setup();
        assertFalse(screen.get().isFinishing());
        screen.windowFocusChanged(true);
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdShow"), 5000));
    }

    @Test
    public void closeOrBackBeforeTheRewardAsksFirstThenContinuesOrAbandons() throws Exception {
        RewardAd ad = load("reward-1");
        show(ad);
        // Closing before the reward opens the verify dialog; its OK button continues the video, so
        // the page stays open.
        tap(ad.viewHolder.getCloseView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof RewardVideoVerifyDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.get().isFinishing());

        // Back before the reward opens a new dialog; its cancel button abandons: close, finish, no
        // reward and a give-up log entry.
        screen.get().onBackPressed();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != dialog && second.isShowing());
        second.findViewById(R.id.tv_dialog_cancel).performClick();
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdClose"), 2000));
        assertTrue(screen.get().isFinishing());
        assertTrue(rewards.isEmpty());
        assertTrue(logged(SDKLogStage.YTAdAdRewardGiveUpStage, ad.getAdInfo().getAdRequestId()));
    }

    @Test
    public void aTaskAdOpensItsTaskDialogWhoseCtaAndJumpCountdownClickTheAd() throws Exception {
        RewardAd ad = load("reward-task");
        show(ad);
        // The task ad's dialog appears by itself within 4 s of the show.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof RewardTaskDialog, 4000));
        RewardTaskDialog task = (RewardTaskDialog) ShadowDialog.getLatestDialog();
        assertTrue(task.isShowing());
        assertTrue(task.topTipTime.getText().toString(), task.topTipTime.getText().toString().contains("5"));
        assertEquals("Demo reward with a task", task.appName.getText().toString());

        // the jump countdown runs out and clicks the ad by itself; then a tap on the CTA clicks it
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(events.toString(), 1, events.stream().filter("onAdClick"::equals).count());
        // startedPage consumes the first page's intent, so the second check sees only the start
        // caused by the CTA tap.
        startedPage();
        tap(task.ctaButton);
        assertTrue(events.toString(), waitFor(() -> events.stream().filter("onAdClick"::equals).count() == 2, 2000));
        startedPage();
    }

    @Test
    public void theShowTakesTheLandscapeActivityForRdirection2AndFailsFromAFinishedActivity() throws Exception {
        // The "reward-landscape" ad opens in AdLandscapeActivity instead of AdActivity.
        show(load("reward-landscape"));
        assertEquals(AdLandscapeActivity.class, screen.get().getClass());

        events.clear();
        RewardAd late = load("reward-1");
        listen(late);
        // Showing from a finished host fails at once: onAdError is checked without waiting,
        // nothing is started, and the failure is logged.
        host.finish();
        late.showRewardAdInActivity(host);
        assertEquals(events.toString(), List.of("onAdError"), events);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(logged(SDKLogStage.YTAdAdShowAdFailureStage, late.getAdInfo().getAdRequestId()));
    }
}
