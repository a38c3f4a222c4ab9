/*
 * Runs ExampleActivity once under Robolectric, inside a single JUnit test. It starts AdServer on a
 * free local port and points the ssp.server property at it. It then pumps the main looper until a
 * deadline, follows any activity the ad starts, and saves one picture of the current screen.
 * Finally it prints what the server received and stops the server in the finally block.
 */
package com.seldenix.ssp.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import adserver.AdServer;

/**
 * Runs the example app under Robolectric against the ad-server stand-in, started here on a free
 * port of 127.0.0.1, and writes a picture of the screen that shows the ad to
 * target/example-&lt;type&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        // Robolectric decodes no video: its media player plays any file as 5 s long
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Port 0 lets the system pick a free port, and baseUrl reports the chosen one. The
        // property is set before the activity is built, because init runs in onCreate.
        AdServer server = AdServer.start(0, Paths.get("stubs/adserver/ads.json"));
        System.setProperty("ssp.server", server.baseUrl());
        try {
            Activity screen = Robolectric.buildActivity(ExampleActivity.class).setup().windowFocusChanged(true).get();
            // The run length comes from example.seconds: the default of 8 gives a deadline 8000 ms
            // ahead.
            long end = System.currentTimeMillis() + Long.getLong("example.seconds", 8) * 1000;
            // MAX_VALUE means no picture is scheduled yet, a real time means one is due then, and
            // MAX_VALUE - 1 means it has been written, which blocks both a second schedule and the
            // fallback below.
            long shotAt = Long.MAX_VALUE;
            while (System.currentTimeMillis() < end) {
                // idleFor runs main-looper tasks due within 50 ms of simulated time. The real 20
                // ms sleep gives threads outside the looper time to make progress.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                // An ad that opens its own activity becomes the new screen, so the picture shows
                // it rather than ExampleActivity.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().windowFocusChanged(true).get();
                }
                // The picture is delayed one second after onAdShow, giving the ad time to lay out
                // and draw.
                if (ExampleActivity.adShown && shotAt == Long.MAX_VALUE) {
                    shotAt = System.currentTimeMillis() + 1000;
                }
                if (System.currentTimeMillis() >= shotAt) {
                    writePicture(screen.getWindow().getDecorView());
                    shotAt = Long.MAX_VALUE - 1;
                }
            }
            // A picture is written here only when none was ever scheduled, such as when no ad was
            // shown.
            if (shotAt == Long.MAX_VALUE) {
                writePicture(screen.getWindow().getDecorView());
            }
            for (Map<String, Object> log : server.logs()) {
                ExampleActivity.log("stand-in got log " + AdServer.stageOf(log));
            }
            for (String hit : server.trackingHits()) {
                ExampleActivity.log("stand-in got tracking " + hit);
            }
        } finally {
            server.stop();
        }
    }

    private static void writePicture(View root) throws Exception {
        // createBitmap rejects a zero width or height, so a view not yet laid out still yields a 1
        // by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/example-" + ExampleActivity.AD_TYPE + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ExampleActivity.log("wrote " + file);
    }
}
