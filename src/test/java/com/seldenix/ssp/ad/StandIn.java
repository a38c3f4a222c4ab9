package com.seldenix.ssp.ad;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.api.n.SAAdSDK;
import com.seldenix.ssp.ad.core.internal.SDKManager;
import com.seldenix.ssp.ad.core.log.SDKLogStage;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * The tests' link to the ad-server stand-in (started once, on a free port of 127.0.0.1) and to a
 * freshly initialised SDK.
 */
public final class StandIn {
    /**
     * Created lazily by server() and never stopped, so every test class in the same JVM shares one
     * port and one set of recorded requests and logs.
     */
    private static AdServer server;

    private StandIn() {
    }

    public static synchronized AdServer server() {
        // The method is synchronized, so concurrent first callers start only one server; port 0
        // lets the system pick a free port.
        if (server == null) {
            server = AdServer.start(0, Paths.get("stubs/adserver/ads.json"));
            System.setProperty("ssp.server", server.baseUrl());
        }
        return server;
    }

    /**
     * Forgets an earlier init of this JVM (the SDK is a process-wide singleton), then initialises
     * the SDK through its start and returns what the init listener heard.
     */
    public static List<String> init(String appId) throws Exception {
        server();
        SDKManager manager = forgetInit();
        List<String> results = new CopyOnWriteArrayList<>();
        // The listener may run later on another thread or on the main looper, so the results go
        // into a thread-safe list that fills asynchronously.
        SAAdSDK.init(appId, RuntimeEnvironment.getApplication(), new SAAllianceAdInitParams(),
                (success, msg) -> results.add(success + ":" + msg));
        // Waits until the status has left None and the listener has reported. After 5 s it returns
        // whatever was heard, even an empty list, so callers must check the list themselves.
        waitFor(() -> manager.getInitStatus() != SDKManager.InitStatus.None && !results.isEmpty(), 5000);
        return results;
    }

    /** Forgets an earlier init of this JVM, so that the next init is a first one. */
    public static SDKManager forgetInit() throws Exception {
        // Resets the didInit and initStatus fields by reflection; renaming either field makes this
        // throw NoSuchFieldException.
        SDKManager manager = SDKManager.getInstance();
        set(manager, "didInit", false);
        set(manager, "initStatus", SDKManager.InitStatus.None);
        return manager;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses, and
        // setAccessible lets it write fields that are not public.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A log stage as the stand-in names it: "stage/status/ecode". */
    public static String stage(SDKLogStage stage) throws Exception {
        JSONObject json = SDKLogStage.ToDictionary(stage);
        // Has the same stage/status/ecode shape as AdServer.stageOf, so the two strings compare
        // directly: stage 1, status 0 and ecode 1 give "1/0/1". getInt throws JSONException if a
        // key is missing.
        return json.getInt("stage") + "/" + json.getInt("status") + "/" + json.getInt("ecode");
    }

    /** Whether the stand-in got a log of this stage for this ad request, waiting up to 5 s. */
    public static boolean logged(SDKLogStage logStage, String requestId) throws Exception {
        String wanted = stage(logStage);
        return waitFor(() -> server().logs().stream().anyMatch(log ->
                wanted.equals(AdServer.stageOf(log)) && requestId.equals(log.get("crequestid"))), 5000);
    }

    /** A finger down and up on the view, as the template's touch listeners hear it. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one downTime and the point (5, 5) in the view's own coordinates; the
        // up comes 50 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The first TextView under the view whose text starts with the given text. */
    public static TextView findText(View view, String prefix) {
        // Searches depth-first and tests the view itself before its children, in index order, so
        // the first match in that order wins; the result is null when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that became true at the deadline still
        // counts.
        return condition.getAsBoolean();
    }
}
