/*
 * Tests FeatureManager's shake and twist detection by feeding synthetic sensor events straight
 * into its shakeListener and twistListener. start fills a Shake bean with thresholds and times and
 * registers fired::add as the callback, so each detected gesture adds one map of reported values
 * to fired. feed advances a test-owned nanosecond clock by a chosen step, so event timestamps are
 * controlled apart from the wall clock. The cases check which axis maxima a shake reports, that
 * slow drift never adds up to a twist, and that twist segments expire after the operation time.
 */
package com.seldenix.ssp.ad;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;

import com.seldenix.ssp.ad.bean.Shake;
import com.seldenix.ssp.ad.core.features.FeatureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The shake and twist listeners that FeatureManager sets up, fed sensor events directly. */
@RunWith(RobolectricTestRunner.class)
public class ShakeAndTwistTest {
    /**
     * One map per detected gesture, holding the reported axis values as strings.
     */
    private final List<Map<String, String>> fired = new CopyOnWriteArrayList<>();
    /**
     * Starts at 1 s, and each feed adds its step, so timestamps only increase.
     */
    private long nanos = 1_000_000_000L;

    /** Starts FeatureManager with these settings (times in seconds, direction as the server sends it). */
    private FeatureManager start(double acceleration, double rotationAngle, double operationTime, int direction) {
        Shake shake = new Shake();
        shake.acceleration = acceleration;
        shake.rotationAngle = rotationAngle;
        // The minimum rotation angle is the same in every test; only the other settings vary.
        shake.minRotationAngle = 10;
        shake.operationTime = operationTime;
        shake.direction = direction;
        FeatureManager features = FeatureManager.getInstance();
        // FeatureManager is a shared instance, so each start sets it up again with these settings
        // and this callback.
        features.start(RuntimeEnvironment.getApplication(), shake, fired::add);
        return features;
    }

    /** One event of this sensor type, stepMs after the previous one. */
    private void feed(SensorEventListener listener, int type, long stepMs, float x, float y, float z) {
        // Milliseconds are turned into nanoseconds, for example a 20 ms step adds 20,000,000 to
        // the clock.
        nanos += stepMs * 1_000_000L;
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
                .setTimestamp(nanos).setValues(new float[]{x, y, z}).build());
    }

    @Test
    public void aShakeReportsItsAxisMaximaAsMagnitudesAndFiresAfterAnExtraPeak() throws Exception {
        // An acceleration threshold of 15, a rotation angle of 30, an operation time of 0.2 s and
        // direction 1.
        FeatureManager features = start(15, 30, 0.2, 1);
        // three peaks where two are asked for, all within the operation time
        for (int i = 0; i < 3; i++) {
            // An x reading of -20 is above 15 in magnitude, and the following 1 drops back below
            // it, which makes one peak per loop, three in all.
            feed(features.shakeListener, Sensor.TYPE_LINEAR_ACCELERATION, 20, -20f, 3f, 0f);
            feed(features.shakeListener, Sensor.TYPE_LINEAR_ACCELERATION, 20, 1f, 0f, 0f);
        }
        Thread.sleep(300);
        // This event comes after a 300 ms pause, which is longer than the 0.2 s operation time,
        // and the gesture fires with it.
        feed(features.shakeListener, Sensor.TYPE_LINEAR_ACCELERATION, 20, 1f, 0f, 0f);
        assertEquals(1, fired.size());
        // The largest magnitudes seen are 20 on x (the sign of -20 is dropped) and 3 on y, and
        // they are reported as "2000" and "300".
        assertEquals("2000", fired.get(0).get("x"));
        assertEquals("300", fired.get(0).get("y"));
    }

    @Test
    public void aDeviceHeldAlmostStillDoesNotTwist() {
        FeatureManager features = start(15, 30, 0, 0);
        // a slight drift of 0.1 rad/s, five events a second for half a minute
        for (int i = 0; i < 150; i++) {
            // Each event adds 0.1 rad/s × 0.2 s = 0.02 rad, so 150 events come to 3 rad, about
            // 172°, yet drift this slow must never count as a twist.
            feed(features.twistListener, Sensor.TYPE_GYROSCOPE, 200, 0.1f, 0f, 0f);
        }
        assertEquals(0, fired.size());
    }

    /** Gyroscope events 20 ms apart, each turning about the x axis at the given rate (rad/s). */
    private void twist(FeatureManager features, float... rates) {
        for (float rate : rates) {
            // At 20 ms per event, a rate of 10 rad/s turns 0.2 rad, about 11.5°.
            feed(features.twistListener, Sensor.TYPE_GYROSCOPE, 20, rate, 0f, 0f);
        }
    }

    @Test
    public void twistSegmentsExpireAfterTheOperationTimeAndAQuickTwistFiresAtOnce() throws Exception {
        // Twist settings: a rotation angle of 30 and an operation time of 0.3 s.
        FeatureManager features = start(15, 30, 0.3, 1);
        // 23° one way, then the way back, ended after the operation time: too slow for one twist
        twist(features, 0f, 10f, 10f, -10f);
        // A 400 ms pause is longer than the 0.3 s operation time, so the first segment expires
        // before the way back is done.
        Thread.sleep(400);
        twist(features, -10f, -10f, -10f, 10f, 10f);
        assertEquals(0, fired.size());

        // the same twist done quickly fires with its last segment
        features.twistListener.reset();
        // Seven events at 20 ms apart take 140 ms, well inside 0.3 s, and the gesture fires on the
        // final event.
        twist(features, 0f, 10f, 10f, -10f, -10f, -10f, 10f);
        assertEquals(1, fired.size());
    }
}
