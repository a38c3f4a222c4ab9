/*
 * Exercises what follows a banner click. On the app-info page, the download button goes through
 * download, pause, resume, install and open. The six-element links lead to the landing WebView and
 * its deeplink rules. A download started from the WebView is controlled from its notification. A
 * local HttpServer relays the AdServer's files in 32-byte chunks, so downloads are slow enough to
 * pause, and records each Range header to prove that a resume continues from an offset. showBanner
 * loads, renders, attaches and focuses a banner; tapInto clicks it and builds the page it started;
 * find walks view trees. setUp clears process-wide caches before any test touches files.
 */
package com.seldenix.ssp.ad;

import static com.seldenix.ssp.ad.StandIn.logged;
import static com.seldenix.ssp.ad.StandIn.stage;
import static com.seldenix.ssp.ad.StandIn.tap;
import static com.seldenix.ssp.ad.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldador.templatesdk.re.element.DownloadCallToActionButton;
import com.raldador.templatesdk.re.element.SixElementsTextView;
import com.seldenix.ssp.ad.api.n.SAAdLoadManager;
import com.seldenix.ssp.ad.api.n.SAAdSDK;
import com.seldenix.ssp.ad.api.n.SABannerAd;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.core.base.AdEventListener;
import com.seldenix.ssp.ad.core.base.AppInfoActivity;
import com.seldenix.ssp.ad.core.base.type.DownloadStatus;
import com.seldenix.ssp.ad.core.impl.BannerAdImpl;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.services.YTSDKDownloadService;
import com.seldenix.ssp.ad.core.webview.WebViewActivity;
import com.seldenix.ssp.ad.file.ApkInstaller;
import com.seldenix.ssp.ad.file.DownloadCache;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppInfoAndLandingTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One entry per relay request: the Range header, or "null" when there was none, because
     * String.valueOf turns a null header into that text.
     */
    private final List<String> slowRanges = new CopyOnWriteArrayList<>();
    /**
     * The same Application is used for the shadows of started activities, started services, the
     * package manager and notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;
    private HttpServer slowLink;
    private ActivityController<Activity> host;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.init("demo-app");
        // Must run before any download or install so that no cached folder from an earlier test is
        // reused.
        forgetLastTestsFolders();
        host = Robolectric.buildActivity(Activity.class).setup();
        container = new FrameLayout(host.get());
        host.get().setContentView(container);
        // The relay listens on a new free port each test and is stopped in tearDown.
        slowLink = startSlowLink();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for open exchanges; a response still trickling
        // out then fails inside the handler, which ignores it.
        slowLink.stop(0);
    }

    /**
     * Robolectric gives each test fresh app folders, while the download cache, the installer and
     * the file provider keep the folders (and the app) of the first test that used them.
     */
    private static void forgetLastTestsFolders() throws Exception {
        for (Class<?> type : new Class<?>[]{DownloadCache.class, ApkInstaller.class}) {
            // The static field is cleared reflectively; if the class has no field of this name,
            // getDeclaredField throws and setUp fails.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // sCache is FileProvider's static cache of path settings per authority; emptying it makes
        // the provider read its roots again for this test's app.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The stand-in's files through a slow link (32 bytes every 40 ms), so that a download can be
     * paused half-way. The Range header of each request is recorded.
     */
    private HttpServer startSlowLink() throws Exception {
        // Port 0 asks the system for any free port; getAddress() reports the one chosen.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The Range header is read before forwarding, so the same range goes upstream and the
            // server answers with just the requested part.
            String range = ex.getRequestHeaders().getFirst("Range");
            slowRanges.add(String.valueOf(range));
            // The request path and query are forwarded unchanged to the server.
            HttpURLConnection upstream = (HttpURLConnection) new URL(server.baseUrl() + ex.getRequestURI()).openConnection();
            if (range != null) {
                upstream.setRequestProperty("Range", range);
            }
            byte[] body;
            try (InputStream in = upstream.getInputStream()) {
                // The whole upstream body is read at full speed; only the relay to the SDK is
                // slowed.
                body = in.readAllBytes();
            }
            // Only these three headers are copied; Content-Length comes from the body length
            // passed to sendResponseHeaders.
            for (String name : new String[]{"Content-Type", "Content-Range", "Content-Disposition"}) {
                if (upstream.getHeaderField(name) != null) {
                    ex.getResponseHeaders().set(name, upstream.getHeaderField(name));
                }
            }
            // The upstream status passes through, for example 206 for a ranged request.
            ex.sendResponseHeaders(upstream.getResponseCode(), body.length);
            try (OutputStream out = ex.getResponseBody()) {
                // At 32 bytes every 40 ms the relay sends 800 bytes a second, so a 4000-byte file
                // takes about 5 s and leaves time for a pause.
                for (int i = 0; i < body.length; i += 32) {
                    out.write(body, i, Math.min(32, body.length - i));
                    out.flush();
                    Thread.sleep(40);
                }
            } catch (Exception ignored) {
                // the SDK hung up: a pause or a cancel
            }
        });
        http.start();
        return http;
    }

    /**
     * Points a URL at the relay instead of the server, so the SDK's download goes through it.
     */
    private String slowUrl(String path) {
        return "http://127.0.0.1:" + slowLink.getAddress().getPort() + path;
    }

    private BannerAdImpl showBanner(String posId) throws Exception {
        Object[] result = new Object[1];
        // The scene asks for a 360-wide express view; the listener stores either the ad or the
        // error code in result[0].
        SAAdSDK.getLoadManager().loadBannerAd(new SAScene.Builder().setPosId(posId).setExpressViewSize(360, 0).build(),
                new SAAdLoadManager.LoadListener<SABannerAd>() {
                    @Override
                    public void onSuccess(SABannerAd data) {
                        result[0] = data;
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        result[0] = errorCode;
                    }
                });
        assertTrue(waitFor(() -> result[0] != null, 5000));
        // If the load failed, result[0] holds an Integer and this cast throws, so a failed load
        // ends the test here.
        BannerAdImpl banner = (BannerAdImpl) result[0];
        // The handler returns add's boolean, which Proxy ignores for void methods; this only works
        // while the listener's methods return void or boolean.
        banner.setInteractionListener((SABannerAd.InteractionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SABannerAd.InteractionListener.class},
                (proxy, method, args) -> events.add(method.getName())));
        // The banner is rendered, attached to the host's container and then focused, and only
        // after that is onAdShow awaited.
        banner.render();
        container.addView(banner.getAdView());
        host.windowFocusChanged(true);
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdShow"), 5000));
        return banner;
    }

    /** Taps the banner's button and builds the activity that the tap started. */
    private <T extends Activity> T tapInto(BannerAdImpl banner, Class<T> page) throws Exception {
        // The click must be reported before the started page is checked.
        tap(banner.viewHolder.getCallToActionView());
        assertTrue(events.toString(), waitFor(() -> events.contains("onAdClick"), 2000));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started activity must be exactly the expected class before it is built with the
        // SDK's intent.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String label(View button) {
        // Reads the first TextView inside the button; this throws if the button has none.
        return find(button, TextView.class).getText().toString();
    }

    private static byte[] read(InputStream in) throws Exception {
        // try-with-resources closes the stream it is given after reading it fully.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void theAppInfoPageDownloadsPausesResumesInstallsAndNoticesTheInstalledApp() throws Exception {
        // The "banner-app" ad is one whose click opens the app-info page, as tapInto asserts.
        BannerAdImpl banner = showBanner("banner-app");
        String requestId = banner.getAdInfo().getAdRequestId();
        // the stand-in's APK, through the slow link
        banner.baseAd.adData.downloadUrl = slowUrl("/files/app-demo.apk");
        AppInfoActivity page = tapInto(banner, AppInfoActivity.class);
        View button = find(page.getWindow().getDecorView(), DownloadCallToActionButton.class);
        // The label is compared against fixed texts at each step; these are the SDK's own button
        // labels.
        assertEquals("下载", label(button));

        tap(button);
        assertTrue(logged(SDKLogStage.YTAdAdDownloadStartStage, requestId));
        // [1-9]\d?% accepts 1% to 99% and rejects 0% and 100%, so the download is proven under way
        // and unfinished before the pause.
        assertTrue(label(button), waitFor(() -> label(button).matches("[1-9]\\d?%"), 3000));
        tap(button);
        // The second tap pauses the download; the label and the pause log entry must follow.
        assertTrue(label(button), waitFor(() -> label(button).equals("继续"), 3000));
        assertTrue(logged(SDKLogStage.YTAdAdDownloadPauseStage, requestId));

        tap(button);
        // The third tap resumes; up to 5 s is allowed for the rest at the relay's pace.
        assertTrue(label(button), waitFor(() -> label(button).equals("安装"), 5000));
        // The last request must ask for "bytes=N-" with N not starting with 0, for example
        // "bytes=1024-"; "null" or "bytes=0-" would mean the download started over.
        assertTrue(slowRanges.toString(), slowRanges.get(slowRanges.size() - 1).matches("bytes=[1-9]\\d*-"));
        assertTrue(logged(SDKLogStage.YTAdAdDownloadFinishStage, requestId));

        tap(button);
        // The fourth tap installs: an ACTION_VIEW intent with the APK MIME type and a content URI
        // from the SDK's file provider, with read permission granted.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.seldenix.ssp.ad.NMSSPFileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = ApkInstaller.getApkFile(banner.baseAd.getDownloadUrl());
        // The URI's last segment must be the file ApkInstaller derives from the ad's download URL.
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        // the resumed file is the stand-in's APK, byte for byte
        assertArrayEquals(read(new URL(server.baseUrl() + "/files/app-demo.apk").openStream()),
                Files.readAllBytes(apk.toPath()));
        assertTrue(logged(SDKLogStage.YTAdAdDownloadStartInstallStage, requestId));

        // Installation is simulated by registering the package and then sending PACKAGE_ADDED with
        // a package: URI; the button must switch to its open label.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.demoapp";
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demoapp")));
        assertTrue(label(button), waitFor(() -> label(button).equals("打开"), 3000));
        assertTrue(logged(SDKLogStage.YTAdAdDownloadInstallFinishStage, requestId));
    }

    @Test
    public void aSixElementLinkOpensTheLandingPageWhichBlocksTheConfigsDeeplinksAndLaunchesOthers() throws Exception {
        BannerAdImpl banner = showBanner("banner-app");
        String requestId = banner.getAdInfo().getAdRequestId();
        AppInfoActivity appInfo = tapInto(banner, AppInfoActivity.class);
        TextView sixElements = find(appInfo.getWindow().getDecorView(), SixElementsTextView.class);
        Spanned text = (Spanned) sixElements.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The assertion message gives the order privacy, permission, function, so links[1] is the
        // permission link.
        assertEquals("privacy, permission and function", 3, links.length);
        links[1].onClick(sixElements);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The page carries the ad's request id, which ties the landing-page log entry to this ad.
        assertEquals(requestId, intent.getStringExtra("initiator_ad_request_id"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = find(page.getWindow().getDecorView(), WebView.class);
        // The WebView must load the server's landing page.
        assertEquals(server.baseUrl() + "/page/landing.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(logged(SDKLogStage.YTAdAdLandingPageSuccessStage, requestId));

        // both apps are installed: only the config's dpLimit tells them apart
        acceptLinks("taobao", "demoapp");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An ordinary http URL is not overridden: the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.baseUrl() + "/page/landing.html"));
        // The blocked scheme is overridden and nothing is started, although an app accepting it is
        // installed.
        assertTrue(client.shouldOverrideUrlLoading(webView, "taobao://item?id=1"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Waits up to 5 s for a server log entry that has the intercept stage, this ad's request
        // id in crequestid and the blocked URL in extJson.dp_scheme.
        String intercept = stage(SDKLogStage.YTAdAdDeeplinkInterceptStage);
        assertTrue(waitFor(() -> server.logs().stream().anyMatch(log -> intercept.equals(AdServer.stageOf(log))
                && requestId.equals(log.get("crequestid"))
                && "taobao://item?id=1".equals(((Map<?, ?>) log.get("extJson")).get("dp_scheme"))), 5000));

        // The other scheme is overridden too, but it is launched with its URL as data and
        // FLAG_ACTIVITY_NEW_TASK set.
        assertTrue(client.shouldOverrideUrlLoading(webView, "demoapp://item?id=1"));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("demoapp://item?id=1", launched.getDataString());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private void acceptLinks(String... schemes) throws Exception {
        for (String scheme : schemes) {
            ComponentName component = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addDataScheme(scheme);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    @Test
    public void aPageDownloadIsPausedResumedAndCancelledFromItsNotification() throws Exception {
        // The "banner-1" ad opens the WebView page on click, as tapInto asserts.
        BannerAdImpl banner = showBanner("banner-1");
        String requestId = banner.getAdInfo().getAdRequestId();
        List<Object> heard = new CopyOnWriteArrayList<>();
        // the ad takes its time over CANCEL, so the cancelled transfer ends while the page still
        // holds the download
        banner.baseAd.adEventListener = (AdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AdEventListener.class}, (proxy, method, args) -> {
                    // Only download status changes are recorded, in order; every other method gets
                    // null, which suits void listener methods.
                    if (method.getName().equals("onDownloadStatusChanged")) {
                        heard.add(args[0]);
                        if (args[0] == DownloadStatus.CANCEL) {
                            Thread.sleep(300);
                        }
                    }
                    return null;
                });
        WebViewActivity page = tapInto(banner, WebViewActivity.class);
        WebView webView = find(page.getWindow().getDecorView(), WebView.class);
        // the page's APK link, through the slow link
        shadowOf(webView).getDownloadListener().onDownloadStart(slowUrl("/files/app-demo.apk"), "",
                "attachment", "application/vnd.android.package-archive", 0);
        assertTrue(logged(SDKLogStage.YTAdAdDownloadStartStage, requestId));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // title() is empty unless exactly one notification is active, so this also requires a
        // single notification with progress above 0.
        assertTrue(waitFor(() -> title(notifications).equals("下载中 app-demo.apk")
                && progress(notifications) > 0, 3000));

        // The content intent toggles the transfer: this first send pauses it.
        act(notifications.getActiveNotifications()[0].getNotification().contentIntent);
        assertTrue(title(notifications), waitFor(() -> title(notifications).equals("下载暂停 app-demo.apk"), 3000));
        assertTrue(logged(SDKLogStage.YTAdAdDownloadPauseStage, requestId));
        // The progress at the pause is kept, so the resume must be seen to move beyond it.
        int paused = progress(notifications);

        act(notifications.getActiveNotifications()[0].getNotification().contentIntent);
        assertTrue(title(notifications), waitFor(() -> title(notifications).equals("下载中 app-demo.apk")
                && progress(notifications) > paused, 3000));
        // As on the app-info page, the resumed request must start at a non-zero offset.
        assertTrue(slowRanges.toString(), slowRanges.get(slowRanges.size() - 1).matches("bytes=[1-9]\\d*-"));

        // The delete intent cancels the download; the notification must go away.
        act(notifications.getActiveNotifications()[0].getNotification().deleteIntent);
        assertTrue(title(notifications), waitFor(() -> notifications.getActiveNotifications().length == 0, 3000));
        assertTrue(logged(SDKLogStage.YTAdAdDownloadAbandonStage, requestId));
        // the cancelled download never finishes: no install, no "done" or "failed" notification
        waitFor(() -> false, 1500);
        assertEquals(title(notifications), 0, notifications.getActiveNotifications().length);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The exact order START, PAUSE, START, CANCEL: a resume is reported as START again, and
        // nothing follows the cancel.
        assertEquals(Arrays.asList(DownloadStatus.START, DownloadStatus.PAUSE, DownloadStatus.START, DownloadStatus.CANCEL), heard);
    }

    private static String title(NotificationManager notifications) {
        Notification[] shown = Arrays.stream(notifications.getActiveNotifications())
                .map(n -> n.getNotification()).toArray(Notification[]::new);
        // Returns "" for zero or several notifications, so an equality check on the title also
        // proves there is just one.
        return shown.length == 1 ? String.valueOf(shown[0].extras.getCharSequence(Notification.EXTRA_TITLE)) : "";
    }

    private static int progress(NotificationManager notifications) {
        // Reads the first active notification; this throws when none is active.
        return notifications.getActiveNotifications()[0].getNotification().extras.getInt(Notification.EXTRA_PROGRESS);
    }

    /** Sends a notification's intent; it starts the download service, which Robolectric then runs. */
    private void act(PendingIntent action) throws Exception {
        // send() only records a service start under Robolectric; it is taken here and must target
        // the download service.
        action.send();
        Intent command = shadowOf(app).getNextStartedService();
        assertNotNull(command);
        assertEquals(YTSDKDownloadService.class.getName(), command.getComponent().getClassName());
        // Building the service and calling startCommand(0, 1) runs its onStartCommand with flags 0
        // and start id 1, which carries out the notification's command.
        Robolectric.buildService(YTSDKDownloadService.class, command).create().startCommand(0, 1);
    }
}
