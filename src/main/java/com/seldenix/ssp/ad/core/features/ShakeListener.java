/*
 * Detects a shake from linear-acceleration events and reports it to callback as a map of per-axis
 * maxima times 100. Every event updates the running absolute maximum of each axis, then the
 * magnitude drives either peak counting (direction above 1) or a single threshold timer.
 * onShakeDetected builds the map and then calls reset, which clears all gesture state but keeps
 * the config. FeatureManager sets the config fields, registers this object with sensorManager and
 * also reads maxX, maxY and maxZ and calls reset from its twist callback.
 */
package com.seldenix.ssp.ad.core.features;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Linear-acceleration listener. When direction > 1 it counts acceleration peaks and fires once the
 * count reaches direction and more than operationTimeLimit ms have passed since the first peak.
 * Otherwise it fires when magnitude is still above the threshold more than operationTimeLimit ms
 * after it first exceeded it.
 */
public final class ShakeListener implements SensorEventListener {
    /**
     * Assigned by FeatureManager.registerSensors and set back to null by stop.
     */
    public SensorManager sensorManager;
    /**
     * Compared with the magnitude of the linear-acceleration vector, which Android reports in
     * m/s².
     */
    public double accelerationThreshold = 15; // 加速度阈值
    public double operationTimeLimit = 2000; // 操作允许的时间上限
    public int direction = 0; // 摇一摇方向 (1单向摇，2双向摇，3连续摇)

    // 方向摇时单次峰值加速度
    private double maxLinearAcceleration;

    /**
     * True from a peak's first over-threshold sample until the magnitude drops below half of
     * maxLinearAcceleration, so one peak is never counted twice.
     */
    private boolean peaked;

    // 摇一摇状态
    private static boolean shaking;

    /**
     * Wall-clock milliseconds of the first peak, or of the first over-threshold sample in single
     * mode; 0 after reset.
     */
    private long shakeStartTimestamp;

    private boolean completed;

    private int unusedA;
    private int unusedB;
    private int unusedC;

    private double unusedValue = 0.0;

    // 各轴最大加速度，触发时通过回调返回
    float maxX;
    float maxY;

    float maxZ;
    /**
     * Set by the builder; FeatureManager uses it to look up the SensorManager.
     */
    Context context;
    ResultConsumer<Map<String, String>> callback;

    public static ShakeListenerBuilder builder(Context context) {
        return new ShakeListenerBuilder(context);
    }

    /**
     * The constructor creates a new listener because the field starts null; there is no build
     * method, so callers read listener directly.
     */
    public static final class ShakeListenerBuilder {
        ShakeListener listener;

        private ShakeListenerBuilder(Context context) {
            if (listener == null) {
                listener = new ShakeListener();
            }
            listener.context = context;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // ---------------------------------- 按照方向、加速度实现摇一摇逻辑 --------------------------------------------

    private int directionCount;

    /**
     * The axis maxima are kept in both modes and only cleared by reset, so a report covers
     * everything since the last detection, stop or twist trigger.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION) return;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        maxX = maxX > Math.abs(x) ? maxX : Math.abs(x);
        maxY = maxY > Math.abs(y) ? maxY : Math.abs(y);
        maxZ = maxZ > Math.abs(z) ? maxZ : Math.abs(z);

        // 计算加速度向量的模长
        double accelerationMagnitude = Math.sqrt(x * x + y * y + z * z);

        // Values of 1 or less, including the default 0, fall through to the single-threshold timer
        // below.
        if (direction >1) {
            Logger.logInfo("ADallianceLog", "ShakeListener accelerometer  accelerationMagnitude   ---> " + accelerationMagnitude + "   acceleration   " + accelerationThreshold);
            // A peak is counted on its first sample only, and its level is fixed there. Example
            // with threshold 15: samples 18, 12, 8, 16 count peak 1 at level 18; 12 stays in the
            // peak because it is not below 9, 8 re-arms, and 16 counts peak 2.
            if (accelerationMagnitude > accelerationThreshold && !peaked) {
                peaked = true;
                maxLinearAcceleration = accelerationMagnitude;
                directionCount++;
                Logger.logInfo("ADallianceLog", "ShakeListener accelerometer  direction count ---> " + directionCount + " maxLinearAcceleration " + maxLinearAcceleration);
                // 接收到第一次加速度变化的时候，就把当前时间赋值给开始时间，作为加速度的滚动时间统计
                if (directionCount == 1) {
                    shakeStartTimestamp = System.currentTimeMillis();
                    Logger.logInfo("ADallianceLog", "ShakeListener 摇一摇  加速度 开始时间 shakeStartTimestamp   ---> " + shakeStartTimestamp);
                }
            }
            if (peaked && accelerationMagnitude < maxLinearAcceleration / 2) {
                peaked = false;
                Logger.logInfo("ADallianceLog", "ShakeListener accelerometer new   accelerationMagnitude  ---> " + accelerationMagnitude);
            }

            // 判断持续时间是否符合
            if (directionCount >= direction) {

                // The count is not cleared while the time is too short, so the check repeats on
                // every later event. Example with direction 2 and limit 1500: peaks at 0 and 400
                // ms fire on the first event after 1500 ms.
                long directionTime = System.currentTimeMillis() - shakeStartTimestamp;
                Logger.logInfo("ADallianceLog", "ShakeListener accelerometer  direction time:---> " + directionTime + " max accelerometer:--->  " + accelerationMagnitude);
                if (directionTime > operationTimeLimit) {
                    // 如果符合，就调用回调

                    directionCount = 0;
                    maxLinearAcceleration = 0;
                    peaked = false;
                    shakeStartTimestamp = 0;
                    onShakeDetected();
                }
            }
            // Returning keeps the single-threshold logic from also running in counting mode.
            return;

        }

        // 加速度超过阈值且尚未开始摇动时，记录开始时间
        if (accelerationMagnitude > accelerationThreshold && !shaking) {
            // 开始摇动
            shaking = true;
            // shaking is not cleared when the magnitude falls, so the timer runs from the first
            // crossing. With a limit of 2000, a crossing at 0, a dip and then a sample of 17 at
            // 2100 ms fires.
            shakeStartTimestamp = System.currentTimeMillis();
            Logger.logInfo("ADallianceLog", "ShakeListener 摇一摇 加速度 开始时间 shakeStartTimestamp   ---> " + shakeStartTimestamp);
        }

        // 检查是否达到要求的时间
        if (accelerationMagnitude > accelerationThreshold && shaking) {
            if (System.currentTimeMillis() - shakeStartTimestamp > operationTimeLimit) {
                // onShakeDetected resets shaking, so the next over-threshold sample starts a new
                // timer and a detection does not repeat on every event.
                onShakeDetected();
            }
        }
    }

    /**
     * The map must be built before reset, because reset zeroes maxX, maxY and maxZ; reset runs
     * even when callback is null.
     */
    private void onShakeDetected() {
        Logger.logInfo("ShakeListener", ">>>> 摇一摇成功触发! 加速度 " +
                " \n( 时间: " + operationTimeLimit +
                " \n( 持续时间: " + (System.currentTimeMillis() - shakeStartTimestamp) +
                " \n( 方向: " + direction + ")");
        // 触发回调，携带各轴最大加速度
        if (callback != null) {
            Map<String, String> result = new HashMap<>();
            result.put("x", String.valueOf(Math.round(maxX * 100)));
            result.put("y", String.valueOf(Math.round(maxY * 100)));
            result.put("z", String.valueOf(Math.round(maxZ * 100)));
            callback.accept(result);
        }
        reset();
    }

    // 结束释放
    public final void stop() {
        // sensorManager is set to null so registerSensors looks it up again; any exception is
        // reported with code "004".
        try {


            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                sensorManager = null;
            }
            reset();
        } catch (Exception e) {
            SDKLogRecord record = SDKLogRecord.buildErrorRecord(e, "004", "ShakeListener 003: ");
            SDKLogReporter.getInstance().push(record);
        }
    }

    /**
     * Clears the gesture state but not accelerationThreshold, operationTimeLimit, direction,
     * callback or context. It is called after a detection, by stop and by FeatureManager's twist
     * callback.
     */
    public final void reset() {
        shaking = false;
        completed = false;
        shakeStartTimestamp = 0;
        maxZ = 0;
        maxY = 0;
        maxX = 0;

        unusedC = 0;
        unusedB = 0;
        unusedA = 0;

        directionCount = 0;
        maxLinearAcceleration = 0;
        peaked = false;
    }

}
