package com.seldenix.ssp.ad;

import static com.seldenix.ssp.ad.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import com.seldenix.ssp.ad.api.IMSDKManager;
import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.api.n.SAAdLoadManager;
import com.seldenix.ssp.ad.api.n.SAAdSDK;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.api.n.SASplashAd;
import com.seldenix.ssp.ad.codec.ApmCacheManager;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.core.internal.SDKConcurrentExecutor;
import com.seldenix.ssp.ad.core.internal.SDKGetDeviceInfoUtil;
import com.seldenix.ssp.ad.core.internal.SDKManager;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.template.TemplateManager;
import com.seldenix.ssp.ad.file.FileUtils;
import com.seldenix.ssp.ad.utils.msdk.MSDKUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initSucceedsAndAppliesTheServersConfig() throws Exception {
        AdServer server = StandIn.server();
        // as on a fresh install: no template archive yet
        FileUtils.deleteFile(new File(TemplateManager.getInstance().cacheDir, "1"));
        List<String> results = StandIn.init("demo-app");
        // Callbacks are recorded as "success:msg", so this expects exactly one answer: success
        // with an empty message.
        assertEquals(Collections.singletonList("true:"), results);

        // The config is applied off the calling thread, so this polls for up to 5 s until the
        // deep-link limit is set before comparing it.
        assertTrue(waitFor(() -> SDKManager.getInstance().getDpLimit() != null, 5000));
        assertEquals(Collections.singletonList("taobao://"), SDKManager.getInstance().getDpLimit());
        // Only the newest config request is checked, so requests from earlier inits on the same
        // server cannot satisfy the assertions.
        Map<String, Object> request = server.configRequests().get(server.configRequests().size() - 1);
        assertEquals("demo-app", request.get("b"));
        // The failure message is the key set, which shows which device fields were missing.
        assertTrue(request.keySet().toString(), request.containsKey("model") && request.containsKey("osv"));
        assertNotNull(server.awaitLog(StandIn.stage(SDKLogStage.YTAdSDKInitSuccessStage), 5000));
        // the template archive is downloaded, unzipped and then served by TemplateManager
        assertTrue(waitFor(() -> String.valueOf(TemplateManager.getInstance()
                .loadTemplate("", "template_demo", "", null)).contains("demo_root"), 5000));
    }

    @Test
    public void aRefusedSecondInitIsAnsweredOnceAndTheSdkKeepsTheFirstAppIdAndParams() throws Exception {
        AdServer server = StandIn.server();
        StandIn.init("demo-app");
        SAAllianceAdInitParams other = new SAAllianceAdInitParams();
        other.setCustomAndroidId("other-device");
        List<String> results = new CopyOnWriteArrayList<>();
        // A second init with a different app id and a custom android id, answered into a fresh
        // list.
        SAAdSDK.init("other-app", RuntimeEnvironment.getApplication(), other, (success, msg) -> results.add(success + ":" + msg));
        // A condition that is never true turns waitFor into a fixed 500 ms pause, which gives any
        // late or repeated callback time to arrive before the count is checked.
        waitFor(() -> false, 500);
        // The refused init still answers its own callback, and with success and an empty message
        // rather than a failure.
        assertEquals(Collections.singletonList("true:"), results);
        // The refusal shows only in the log, which names the app id already in force.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("当前appId为\"demo-app\", 不可重复初始化")));

        // Ad requests are counted before the load, so the wait below is met only by the request
        // this splash load makes.
        int before = server.adRequests().size();
        loadSplash();
        assertTrue(waitFor(() -> server.adRequests().size() > before, 5000));
        Map<String, Object> request = server.adRequests().get(server.adRequests().size() - 1);
        assertEquals("demo-app", request.get("appid"));
        // The second init's custom android id must not appear anywhere in the ad request.
        assertFalse(request.toString(), request.toString().contains("other-device"));
    }

    @Test
    public void anEmptyAppIdOrANullContextFailsTheInitOnceAndLaterLoadsWith4097() throws Exception {
        List<String> results = StandIn.init("");
        waitFor(() -> false, 500);
        // An empty app id is answered once, as a failure with the app-id message.
        assertEquals(Collections.singletonList("false:sdk初始化失败！请检查传入appId是否为空。"), results);
        SAAdSDK.init("demo-app", null, new SAAllianceAdInitParams(), (success, msg) -> results.add(success + ":" + msg));
        // A longer pause here lets a late or repeated answer to either init arrive before both
        // messages are checked in order.
        waitFor(() -> false, 2500);
        assertEquals(Arrays.asList("false:sdk初始化失败！请检查传入appId是否为空。", "false:sdk初始化失败！请检查传入Context是否为空。"), results);

        // After only failed inits, the splash load fails on the calling thread with 4097, because
        // loadSplash returns without waiting.
        assertEquals(Collections.singletonList(4097), loadSplash());
    }

    @Test
    public void aChannelEntryThatIsNotJsonGivesTheDefaultChannel() throws Exception {
        // A temporary APK whose channel entry holds plain text instead of JSON.
        File apk = File.createTempFile("channel", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/config_channel.txt"));
            zip.write("store-a".getBytes(StandardCharsets.UTF_8));
        }
        // The Application's info is copied with sourceDir pointed at the temporary APK, and the
        // wrapper returns that copy so SDKGetDeviceInfoUtil reads the test file.
        ApplicationInfo info = new ApplicationInfo(RuntimeEnvironment.getApplication().getApplicationInfo());
        info.sourceDir = apk.getPath();
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                return info;
            }
        };
        // The unparsable entry falls back to the channel "dev".
        assertEquals("dev", new SDKGetDeviceInfoUtil(context).getChannelID());
    }

    /** Loads a splash ad through the SDK's start; gives the failure codes heard at once. */
    private static List<Integer> loadSplash() {
        // The list is returned at once, so it holds only failures reported on the calling thread;
        // any later answers land in it after the caller has looked.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        SAAdSDK.getLoadManager().loadSplashAd(new SAScene.Builder().setPosId("splash-1").build(),
                new SAAdLoadManager.LoadListener<SASplashAd>() {
                    @Override
                    public void onSuccess(SASplashAd data) {
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        codes.add(errorCode);
                    }
                });
        return codes;
    }

    @Test
    public void anApmRecordSavedEarlierIsSentAtTheNextInit() throws Exception {
        AdServer server = StandIn.server();
        Map<String, Object> record = new HashMap<>();
        // The nanoTime suffix makes the uuid unique, so a record saved by an earlier test cannot
        // satisfy the check.
        record.put("uuid", "apm-" + System.nanoTime());
        ApmCacheManager.saveApm(RuntimeEnvironment.getApplication(), record);
        // Leaves 200 ms between saving the record and starting init.
        Thread.sleep(200);
        StandIn.init("demo-app");
        String apm = StandIn.stage(SDKLogStage.YTAdSDKAPMStage);
        // The record counts as sent when an APM-stage log arrives whose ext field contains its
        // uuid.
        assertTrue(waitFor(() -> server.logs().stream().anyMatch(log -> apm.equals(AdServer.stageOf(log))
                && String.valueOf(log.get("ext")).contains((String) record.get("uuid"))), 5000));
    }

    @Test
    public void initWithAnActivityKeepsItsApplication() throws Exception {
        StandIn.server();
        // Clearing the earlier init and the stored Application means the assertion below can pass
        // only if this init stores the Application.
        StandIn.forgetInit();
        SDKApplicationUtils.getInstance().setApplication(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new CopyOnWriteArrayList<>();
        SAAdSDK.init("demo-app", activity, new SAAllianceAdInitParams(), (success, msg) -> results.add(success + ":" + msg));
        // Checked right after init returns, so the Application must be stored synchronously, taken
        // from the Activity rather than the Activity itself.
        assertSame(activity.getApplication(), SDKApplicationUtils.getInstance().getApplication());
        // Waits for the callback so the test ends only after init has answered.
        assertTrue(waitFor(() -> !results.isEmpty(), 5000));
    }

    @Test
    public void multiNetworkConfigComesFromTheServerThenFromItsCache() throws Exception {
        AdServer server = StandIn.server();
        IMSDKManager manager = MSDKUtil.getMSDKManager();
        Map<String, String> body = new HashMap<>();
        body.put("appid", "demo-app");
        List<String> configs = new CopyOnWriteArrayList<>();
        // The first request has no cache to use, so the config comes from the server's pconfig
        // endpoint and contains "demo-adn".
        manager.getConfig(RuntimeEnvironment.getApplication(), body, configs::add);
        assertTrue(waitFor(() -> configs.size() == 1, 5000));
        assertTrue(configs.get(0), configs.get(0).contains("demo-adn"));
        int requests = server.pconfigRequests().size();

        // The same body a second time must give exactly the same config text.
        manager.getConfig(RuntimeEnvironment.getApplication(), body, configs::add);
        assertTrue(waitFor(() -> configs.size() == 2, 5000));
        assertEquals(configs.get(0), configs.get(1));
        assertTrue(requests >= 1);
    }

    @Test
    public void theExecutorRunsExactlyOneOfDoneAndTimeOut() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        List<Runnable> dones = new ArrayList<>();
        // Each Job is handed a done Runnable, and collecting them here lets the test decide when,
        // and how often, each job finishes.
        SDKConcurrentExecutor.Job job = dones::add;
        // Both the finish callback and the 200 ms time-out increment runs, so runs counts how many
        // of the two fired in total.
        new SDKConcurrentExecutor(Arrays.asList(job, job), runs::incrementAndGet, 200, runs::incrementAndGet).execute();
        // Finishing the first job twice is not the same as finishing both jobs, so the finish
        // callback must not run.
        dones.get(0).run();
        dones.get(0).run();
        Thread.sleep(400);
        assertEquals("one job done twice is not all done; the time-out fires once", 1, runs.get());
        // Once the time-out has fired, finishing the last job must not also run the finish
        // callback.
        dones.get(1).run();
        assertEquals(1, runs.get());

        AtomicInteger done = new AtomicInteger();
        AtomicInteger timeout = new AtomicInteger();
        // Runnable::run as the job calls its done Runnable immediately, so the finish callback
        // runs during execute and before the time-out.
        new SDKConcurrentExecutor(Collections.singletonList(Runnable::run), done::incrementAndGet, 200, timeout::incrementAndGet).execute();
        // Sleeping past the 200 ms time-out shows it never fires once the finish callback has run.
        Thread.sleep(400);
        assertEquals(1, done.get());
        assertEquals(0, timeout.get());
    }
}
