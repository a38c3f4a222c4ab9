/*
 * Turns a Shake configuration into one linear-acceleration listener and one gyroscope listener,
 * then registers both with the system SensorManager and later stops them. start only builds and
 * stores the two listeners: it converts seconds to milliseconds, floors the acceleration threshold
 * at 1.0, adds 1 to direction and wires both listeners to the caller's callback. The twist
 * listener's callback reads and resets the shake listener's per-axis maxima, so the two listeners
 * share that state through this class. Calls must run start, then registerSensors, then
 * stopSensors; registerSensors does nothing before start because both fields are still null.
 */
package com.seldenix.ssp.ad.core.features;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.seldenix.ssp.ad.bean.Shake;
import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.utils.Logger;

import java.util.HashMap;
import java.util.Map;

//功能管理器
public final class FeatureManager {
    /**
     * Created eagerly and returned by getInstance; calling start again replaces both listener
     * fields, and stopSensors only reaches the listeners held at that moment.
     */
    private static final FeatureManager instance = new FeatureManager();
    public ShakeListener shakeListener;
    public TwistListener twistListener;
    public String tag = "FeatureManager";

    public static FeatureManager getInstance() {
        return instance;
    }

    /**
     * A null shake returns before anything is built, so listeners from an earlier start stay in
     * place and can still be registered.
     */
    public final void start(Context context, Shake shake, ResultConsumer<Map<String, String>> callback) {
        if (shake == null) {
            return;
        }
        Logger.logInfo("ADallianceLog", tag + " acceleration " + shake.acceleration
                + " rotationAngle " + shake.rotationAngle
                + " minRotationAngle " + shake.minRotationAngle
                + " operationTime " + shake.operationTime
                + " direction " + shake.direction);

        final ShakeListener.ShakeListenerBuilder shakeBuilder = ShakeListener.builder(context);
        // Floors the threshold, e.g. an acceleration of 0.4 becomes 1.0 while 18 stays 18.
        shakeBuilder.listener.accelerationThreshold = Math.max(shake.acceleration, 1.0);
        shakeBuilder.listener.operationTimeLimit = shake.operationTime * 1000.0;// 服务器下发单位是秒，需要*1000 换算成毫秒
        // Adding 1 picks the listener mode: a value of 0 becomes 1, which uses the
        // single-threshold paths in both listeners, while 1 and 2 become 2 and 3, which use peak
        // counting and rotation segments.
        shakeBuilder.listener.direction = shake.direction + 1;
        shakeBuilder.listener.callback = callback;
        // 配置参数约束说明
        Logger.logInfo("ShakeListener", String.format(
                "ShakeListener 加速度配置参数: \n" +
                        "  > 加速度 (acceleration): %.2f°\n" +
                        "  > 操作时间限制 (operationTime): %.0f ms\n" +
                        "  > 方向 (direction): %d (服务器下发值+1)",
                shakeBuilder.listener.accelerationThreshold,
                shakeBuilder.listener.operationTimeLimit,
                shakeBuilder.listener.direction
        ));
        shakeListener = shakeBuilder.listener;

        final TwistListener.TwistListenerBuilder twistBuilder = TwistListener.builder(context);
        twistBuilder.listener.rotationAngle = shake.rotationAngle;
        twistBuilder.listener.minRotationAngle = shake.minRotationAngle;
        twistBuilder.listener.operationTime = shake.operationTime * 1000.0;// 服务器下发单位是秒，需要*1000 换算成毫秒
        twistBuilder.listener.direction = shake.direction + 1;
        // TwistListener passes null here, so the lambda ignores its argument and reports the shake
        // listener's per-axis maxima times 100, e.g. maxX 3.456 becomes "346"; shakeListener is
        // read when the callback runs, not when it is built.
        twistBuilder.listener.callback = map -> {
            if (shakeListener != null) {
                // 回调携带加速度监听记录的各轴最大加速度
                final ShakeListener listener = shakeListener;
                final Map<String, String> axisMaxima = new HashMap<>();
                axisMaxima.put("x", String.valueOf(Math.round(listener.maxX * 100)));
                axisMaxima.put("y", String.valueOf(Math.round(listener.maxY * 100)));
                axisMaxima.put("z", String.valueOf(Math.round(listener.maxZ * 100)));
                // Reset runs only after the maxima are copied, because reset zeroes them; it also
                // clears the shake listener's peak count so the next gesture starts fresh.
                listener.reset();
                callback.accept(axisMaxima);// 回调
            } else {// 没有加速度监听时回调 null
                callback.accept(null);// 回调
            }
        };
        if (twistBuilder.listener != null) {
            Logger.logInfo("ShakeListener TwistListener", String.format(
                    "TwistListener 角度配置参数: \n" +
                            "  > 触发角度阈值 (rotationAngle): %.2f°\n" +
                            "  > 最小有效角度 (minRotationAngle): %.2f°\n" +
                            "  > 操作时间限制 (operationTime): %.0f ms\n" +
                            "  > 方向 (direction): %d (服务器下发值+1)",
                    twistBuilder.listener.rotationAngle,
                    twistBuilder.listener.minRotationAngle,
                    twistBuilder.listener.operationTime,
                    twistBuilder.listener.direction
            ));
        }
        twistListener = twistBuilder.listener;

    }

    /**
     * The SensorManager is fetched lazily from each listener's context because stop sets it to
     * null. Each registration has its own catch, so an exception for one sensor still lets the
     * other register, and errors are pushed to SDKLogReporter with code "004".
     */
    public final void registerSensors() {
        try {
            if (shakeListener != null) {
                ShakeListener listener = shakeListener;
                try {
                    if (listener.sensorManager == null) {
                        listener.sensorManager = (SensorManager) listener.context.getSystemService(Context.SENSOR_SERVICE);
                    }
                    listener.sensorManager.registerListener(listener,
                            listener.sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                            SensorManager.SENSOR_DELAY_NORMAL);
                } catch (Exception e) {
                    SDKLogRecord record = SDKLogRecord.buildErrorRecord(e, "004", "ShakeListener 001: ");
                    SDKLogReporter.getInstance().push(record);
                }
            }

            if (twistListener != null) {
                TwistListener listener = twistListener;
                try {
                    if (listener.sensorManager == null) {
                        listener.sensorManager = (SensorManager) listener.context.getSystemService(Context.SENSOR_SERVICE);
                    }
                    listener.sensorManager.registerListener(listener,
                            listener.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                            SensorManager.SENSOR_DELAY_NORMAL);
                } catch (Exception e) {
                    SDKLogRecord record = SDKLogRecord.buildErrorRecord(e, "004", "TwistListener 001: ");
                    SDKLogReporter.getInstance().push(record);
                }
            }
        } catch (Exception e) {
            SDKLogRecord record = SDKLogRecord.buildErrorRecord(e, "004", "FeatureManager 001: ");
            SDKLogReporter.getInstance().push(record);
        }
    }

    /**
     * Each stop unregisters the listener, drops its SensorManager and resets its state; the
     * listeners stay held with their config, so registerSensors can register them again.
     */
    public final void stopSensors() {
        if (shakeListener != null) {
            shakeListener.stop();
        }
        if (twistListener != null) {
            twistListener.stop();
        }
    }

}
