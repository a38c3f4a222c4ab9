/*
 * Detects a wrist twist from gyroscope events and, once it is detected, runs callback with null
 * and then resets. When direction is above 1, each event's angle on the dominant axis is summed
 * into signed segments. recordSegment stores a segment when the direction changes or after 100 ms
 * of stillness, and sets triggered once the total angle and segment signs meet the direction rule.
 * Otherwise computeRotation gives a per-event angle, and the first angle above rotationAngle sets
 * triggered and starts the timer. A shared block at the end of onSensorChanged expires or fires
 * using twistStartTimestamp. FeatureManager sets the config and callback through the builder,
 * registers this listener and calls stop, and stop then calls reset, which clears all accumulated
 * state.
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

import java.util.Map;

/**
 * Gyroscope listener. When direction > 1, rotation is split into signed segments and callback runs
 * as soon as the segments recorded within operationTime ms of the first give enough total angle.
 * Otherwise computeRotation is compared with rotationAngle on every event, and callback runs once
 * operationTime ms have passed since twistStartTimestamp was set.
 */
public final class TwistListener implements SensorEventListener {
    /**
     * With segments, compared with the sum of absolute recorded segment angles in degrees;
     * otherwise compared with computeRotation's per-event value, which is degrees divided by 5.
     */
    public double rotationAngle = 25; // 触发所需的累计旋转角度（度）
    /**
     * Signed segments whose absolute size is below this are logged and dropped without counting.
     */
    public double minRotationAngle = 5; // 分段最小有效角度（度）

    public double operationTime = 2000; // 操作允许的时间上限（ms）
    public int direction = 0; // 摇一摇方向 (1单向摇，2双向摇，3连续摇)

    // 是否已满足角度条件
    private boolean triggered;
    // 陀螺仪开始时间
    private long twistStartTimestamp;

    /**
     * Set by the builder; FeatureManager uses it to look up the SensorManager.
     */
    Context context;
    public SensorManager sensorManager;
    /**
     * Nanosecond event timestamp used by computeRotation in single mode; 0 marks the first event
     * after reset.
     */
    private long lastSensorTimestamp;
    /**
     * computeRotation fills all four entries, but only entry 3 affects the returned angle.
     */
    private float[] rotationQuaternion = new float[4]; // 旋转四元数

    /**
     * Low-pass filter state carried between events; reset zeroes it.
     */
    private float filteredX;
    private float filteredY;
    private float filteredZ;

    ResultConsumer<Map<String, String>> callback;

    /**
     * Nanosecond event timestamp for segment mode; it is kept separate from lastSensorTimestamp so
     * the two modes never share a time base.
     */
    private long lastGyroTimestamp = 0;
    /**
     * Signed degrees gathered in the current direction; the local of the same name in
     * onSensorChanged shadows it, so this.segmentAngle is the field.
     */
    private float segmentAngle = 0f;
    /**
     * Number of recorded segments; segmentWeight adds 1 for each.
     */
    private int directionCount = 0;
    /**
     * Sum of the absolute angles of recorded segments; this is what rotationAngle is tested
     * against.
     */
    private float totalAngle = 0f;
    private float lastSegmentAngle = 0f;

    private boolean hasPositiveSegment = false;  // 支持左右双向摇的辅助变量
    private boolean hasNegativeSegment = false;

    /**
     * IDLE after reset and STABLE after a still period both let the next moving sample start a
     * segment without recording anything; the two MOVING states hold the sign of the open segment.
     */
    enum MotionState {
        IDLE,           // 初始状态
        MOVING_POSITIVE,
        MOVING_NEGATIVE,
        STABLE
    }
    private MotionState motionState = MotionState.IDLE;

    /**
     * Wall-clock milliseconds, while dt comes from event timestamps, so the 100 ms stillness test
     * uses a different clock from the angle integration.
     */
    private long lastMotionTimestamp = 0;
    private static final long SEGMENT_INACTIVITY_THRESHOLD_MS = 100; // 停止时间阈值 (ms)

    // 构造器模式
    public static TwistListenerBuilder builder(Context context) {
        return new TwistListenerBuilder(context);
    }

    // 构建者
    public static final class TwistListenerBuilder {
        TwistListener listener;

        private TwistListenerBuilder(Context context) {
            if (listener == null) {
                listener = new TwistListener();
            }
            listener.context = context;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) return;

        float angle = 0f;

        if(direction > 1){
            // 按方向分段累计角度
            long nowTimestamp = event.timestamp;
            // --------- 时间间隔处理 ---------
            if (lastGyroTimestamp == 0) {
                // The first event after reset only stores its timestamp, because no interval
                // exists yet to integrate.
                lastGyroTimestamp = nowTimestamp;
            } else {
                // Converts nanoseconds to seconds, e.g. 20,000,000 ns gives dt 0.02.
                float dt = (nowTimestamp - lastGyroTimestamp) * 1e-9f;
                lastGyroTimestamp = nowTimestamp;

                // --------- 获取角速度值 ----------
                float gyroX = event.values[0];
                float gyroY = event.values[1];

                float gyroZ = event.values[2];
                // Takes the axis with the largest absolute rate and keeps its sign; on ties the
                // earlier axis wins because the comparisons are strict.
                float gyroRate = gyroX;
                if (Math.abs(gyroY) > Math.abs(gyroRate)) gyroRate = gyroY;
                if (Math.abs(gyroZ) > Math.abs(gyroRate)) gyroRate = gyroZ;

                // --------- 积分旋转角度 ----------
                float segmentAngle = (float)Math.toDegrees(gyroRate * dt);

                // Example: a rate of 2 rad/s over dt 0.02 gives 0.04 rad, about 2.29°.
                float absAngle = Math.abs(segmentAngle);
                long now = System.currentTimeMillis();

                // This is a per-event gate, so it depends on the event rate: at dt 0.02 a sample
                // needs more than about 0.44 rad/s to count as motion.
                boolean isActiveMotion = absAngle > 0.5f;
                // --------- 判断 运动状态活跃/静止 ---------

                //  只有正负角度超过抗噪才进入下一步计算
                if (isActiveMotion) {
                    lastMotionTimestamp = now;
                    MotionState currentMotion = segmentAngle > 0 ? MotionState.MOVING_POSITIVE : MotionState.MOVING_NEGATIVE;
                    // 把抗噪后的角度累计
                    this.segmentAngle += segmentAngle;
                    Logger.logInfo("ShakeListener TwistListener", " 累积角度 = " + String.format("%.2f", this.segmentAngle));

                    if (motionState == MotionState.IDLE || motionState == MotionState.STABLE) {
                        motionState = currentMotion;
                    } else if (motionState != currentMotion) {
                        // 方向改变，按分段最小角度过滤
                        float segmentToRecord = this.segmentAngle - segmentAngle; // 获取当前方向的累积角度

                        // The current sample was already added to the field, so subtracting it
                        // leaves the previous direction's total. Example: the field holds +12, a
                        // −1.5 sample makes it 10.5, and 10.5 − (−1.5) = 12 is recorded as
                        // positive.
                        if (Math.abs(segmentToRecord) >= minRotationAngle) { // minRotationAngle 是分段最小角度
                            // 达到最小分段角度，记录分段
                            recordSegment(segmentToRecord, motionState);
                        } else {
                            Logger.logInfo("ShakeListener TwistListener", "分段角度不足 " + minRotationAngle + "，不计入统计: " + String.format("%.2f", segmentToRecord));
                        }
                        // The new segment starts with the sample that reversed the direction, so
                        // that sample is not lost.
                        this.segmentAngle = segmentAngle; // 重置分段角度
                        motionState = currentMotion; // 更新运动方向
                    }
                } else {
                    //  静止处理 -  检测静止时间 ，证明哪个方向的摇已经结束
                    //  把累积的角度进行判断，
                    if (now - lastMotionTimestamp > SEGMENT_INACTIVITY_THRESHOLD_MS
                            && motionState != MotionState.STABLE
                            && motionState != MotionState.IDLE) {

                        // Closes the open segment after more than 100 ms without a moving sample.
                        // Example: +8 followed by stillness records +8 when minRotationAngle is 5,
                        // but drops +3.
                        float segmentToRecordOnStable = this.segmentAngle; // 获取当前累积角度
                        this.segmentAngle = 0f; // 重置分段角度

                        if (Math.abs(segmentToRecordOnStable) >= minRotationAngle) { // minRotationAngle 是分段最小角度
                            // 达到分段最小角度，记录分段
                            recordSegment(segmentToRecordOnStable, motionState);
                        } else {
                            Logger.logInfo("ShakeListener TwistListener", "分段角度不足 " + minRotationAngle + "，不计入统计: " + String.format("%.2f", segmentToRecordOnStable));
                        }

                        // STABLE stops the same segment from being closed again on every quiet
                        // event until motion resumes.
                        motionState = MotionState.STABLE;
                    }
                }

                // ------------ 触发判断 ------------
                if (!triggered && totalAngle >= rotationAngle) {
                    // With rotationAngle 25, segments +15 and −12 give a total of 27 with both
                    // signs and a count of 2. That satisfies direction 2, while direction 3 also
                    // needs a third segment; any direction above 3 never sets triggered.
                    boolean valid = false;
                    switch (direction) {
                        case 2: // 双向
                            valid = hasPositiveSegment && hasNegativeSegment;
                            break;
                        case 3: // 往复
                            valid = hasPositiveSegment && hasNegativeSegment && directionCount >= 3;
                            break;
                        default: // 其他 direction 值不触发
                            break;
                    }
                    if (valid) {
                        triggered = true;
                    }
                }
            }

        }else{

            // direction 不大于 1 时按单次旋转角度判断
            angle = computeRotation(event);

            // 第一次超过触发角度时记录开始时间
            if(angle != 0 && angle > rotationAngle && !triggered){
                triggered = true;
                twistStartTimestamp = System.currentTimeMillis();
                Logger.logInfo("ADallianceLog", "ShakeListener TwistListener  摇一摇角度度开始时间 twistStartTimestamp   ---> " + twistStartTimestamp);
            }
        }
        // The timer is started by the first recorded segment, or by the first over-threshold angle
        // when direction ≤ 1. Elapsed time is checked only when a gyroscope event arrives. With
        // segments, a positive operationTime is the upper limit: segments not triggering within it
        // of the first expire, and a trigger fires at once. Otherwise operationTime is a wait.
        if (direction > 1 && operationTime > 0 && twistStartTimestamp != 0
                && System.currentTimeMillis() - twistStartTimestamp > operationTime) {
            // Expiry runs before the trigger test below, so a trigger set during an event that
            // arrives after the limit is cleared along with the segments.
            reset();
        }
        if (triggered && twistStartTimestamp != 0) {
            long currentDuration = System.currentTimeMillis() - twistStartTimestamp;
            // Segment mode fires at once. Single mode waits: with operationTime 2000 and a first
            // over-threshold angle at 0 ms, it fires on the first gyroscope event at or after 2000
            // ms, whatever the later angles are.
            if (direction > 1 || currentDuration >= operationTime) {
                Logger.logInfo("ShakeListener TwistListener",
                        ">>>> 摇一摇成功触发! <<<< 耗时: " + currentDuration + "ms " +
                                "(限制: " + operationTime + "ms) \n" +
                                "( rotationAngle: " + rotationAngle + ") \n" +
                                "( minRotationAngle: " + minRotationAngle + ") \n" +
                                "( 方向: " + direction + ") \n" +
                                "( 累计总角度: " + totalAngle + ") \n" +
                                "( 累计方向: " + directionCount + ")");

                // 触发回调
                if (callback != null) {
                    // Passes null; FeatureManager's callback ignores the argument and builds its
                    // map from the shake listener's maxima.
                    callback.accept(null);
                    Logger.logInfo("ShakeListener TwistListener", ">>>> 摇一摇回调触发成功");
                }
                // Resetting after the callback makes each detection fire once and starts the next
                // gesture from IDLE.
                reset();
            }
        }
    }

    /**
     * Repeats the minimum-angle check, so a segment is only counted if it passes here as well.
     */
    private void recordSegment(float segmentAngle, MotionState state) {
        Logger.logInfo("ShakeListener TwistListener", " 当前方向最终累积角度 = " + String.format("%.2f", segmentAngle));
        float absAngle = Math.abs(segmentAngle);

        // 分段角度不足最小分段角度，直接丢弃
        if (absAngle < minRotationAngle) {
            Logger.logInfo("ShakeListener TwistListener", "分段角度不足 " + minRotationAngle + "，不计入统计: " + String.format("%.2f", absAngle));
            return;
        }

        // 分段有效角度计入方向计数
        int weight = segmentWeight(absAngle);
        // The total uses the absolute angle, so opposite segments add up instead of cancelling
        // each other.
        directionCount += weight;

        totalAngle += absAngle;
        lastSegmentAngle = absAngle;

        // 更新支持左右双向摇的辅助变量
        if(state == MotionState.MOVING_POSITIVE){
            hasPositiveSegment = true;
        }else{
            hasNegativeSegment = true;
        }

        Logger.logInfo("ShakeListener TwistListener", String.format("累计总角度=%.2f, 方向累计次数=%d", totalAngle, directionCount));

        // The expiry timer starts at the first recorded segment, not at the first movement, so
        // motion before that segment does not use up operationTime.
        if (twistStartTimestamp == 0) {
            twistStartTimestamp = System.currentTimeMillis();
            Logger.logInfo("ADallianceLog", "ShakeListener TwistListener  摇一摇 角度 开始时间 twistStartTimestamp   ---> " + twistStartTimestamp);
        }
    }

    // 根据分段角度给方向计数加权
    private int segmentWeight(float segmentAngle) {
        // Returns 0 below minRotationAngle and 1 for every other segment.
        if (segmentAngle < minRotationAngle) return 0;
        // 当前所有有效分段都计 1
        if (directionCount == 0 || lastSegmentAngle == 0) return 1;
        return segmentAngle >= lastSegmentAngle * 1.5f ? 1 : 1;
    }

    /**
     * Returns the rotation angle in degrees since the previous event, divided by 5, or 0 on the
     * first event after a reset and on any exception.
     */
    private float computeRotation(SensorEvent event) {
        try {
            if (lastSensorTimestamp != 0) {
                // Converts the nanosecond timestamp difference to seconds.
                final float dT = (event.timestamp - lastSensorTimestamp) * (1.0f / 1000000000.0f);
                lastSensorTimestamp = event.timestamp;
                final float thetaOverTwoX = event.values[0];
                final float thetaOverTwoY = event.values[1];
                final float thetaOverTwoZ = event.values[2];

                final float kAlpha = 0.8f;
                // kAlpha gives the new sample 80% weight; a constant rate of 1 from a zero state
                // filters to 0.8, then 0.96.
                filteredX = kAlpha * thetaOverTwoX + (1 - kAlpha) * filteredX;
                filteredY = kAlpha * thetaOverTwoY + (1 - kAlpha) * filteredY;
                filteredZ = kAlpha * thetaOverTwoZ + (1 - kAlpha) * filteredZ;
                float omegaMagnitude = (float) Math.sqrt(
                        filteredX * filteredX +
                                filteredY * filteredY +
                                filteredZ * filteredZ);
                // normalize
                float x = filteredX;
                float y = filteredY;
                float z = filteredZ;
                float maxRotSpeed = 5120.0f;
                // The axis is scaled to unit length only above this magnitude; otherwise x, y and
                // z keep the raw filtered values, which only affect entries 0 to 2.
                if (omegaMagnitude > maxRotSpeed) {
                    x = filteredX / omegaMagnitude;
                    y = filteredY / omegaMagnitude;
                    z = filteredZ / omegaMagnitude;
                }
                // The half angle is |ω|·dT/2, and 2·acos(cos(θ/2)) gives back θ. Example: |ω| 3
                // rad/s over dT 0.02 gives 0.06 rad, about 3.44°, which is returned as 0.69.
                float thetaOverTwo = omegaMagnitude * dT / 2.0f;
                float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
                float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);

                rotationQuaternion[0] = sinThetaOverTwo * x;
                rotationQuaternion[1] = sinThetaOverTwo * y;
                rotationQuaternion[2] = sinThetaOverTwo * z;
                rotationQuaternion[3] = cosThetaOverTwo;

                double angle = 2 * Math.acos(rotationQuaternion[3]) * 180 / Math.PI;
                return (float) angle / 5f;
            }
            // The first event after reset only stores its timestamp; the 0 it returns, like the 0
            // returned after an exception, never passes the caller's angle != 0 test.
            lastSensorTimestamp = event.timestamp;
            return 0;
        } catch (Exception ignored) {
        }
        return 0;
    }

    // 注销监听并复位
    public final void stop() {
        // sensorManager is set to null so registerSensors looks it up again; exceptions are
        // reported with code "004".
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                sensorManager = null;
            }
            reset();
        } catch (Exception e) {
            SDKLogRecord record = SDKLogRecord.buildErrorRecord(e, "004", "ShakeListener 002: ");
            SDKLogReporter.getInstance().push(record);
        }


    }

    /**
     * Clears every piece of gesture and integration state and allocates a new quaternion array.
     * rotationAngle, minRotationAngle, operationTime, direction, callback, context and
     * sensorManager are kept.
     */
    public final void reset() {

        Logger.logInfo("ShakeListener TwistListener", ">>>> 摇一摇重置状态");
        triggered = false;
        twistStartTimestamp = 0;
        lastSensorTimestamp = 0;
        rotationQuaternion = new float[4];
        filteredX = 0;
        filteredY = 0;
        filteredZ = 0;

        totalAngle = 0f;
        directionCount = 0;
        segmentAngle = 0f;
        lastSegmentAngle = 0f;

        lastGyroTimestamp = 0;
        motionState = MotionState.IDLE;
        lastMotionTimestamp = 0;

        hasPositiveSegment = false;
        hasNegativeSegment = false;
    }

}
