/*
 * Turns a finger lift into a touch_swipe report when the finger has moved far enough from where it
 * went down, optionally falling back to the base touch_click report for a motionless tap. The base
 * onTouch still drives onDown, onMove and onUp; the base onUp calls the overridden dispatchGesture
 * with the stored copy of the down event and the up event, and that method chooses the click
 * report, a swipe or nothing. onMove records the largest whole-pixel distance from the down point,
 * reset on each down.
 */
package com.raldador.templatesdk.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * desc   : 手指滑动监听
 */
public final class SwipeTouchListener extends TouchClickListener implements Lifecycle {
    private int maxMoveDistance;
    private int swipeDistance      = 0;
    private double swipeLimitAngle     = 15;
    /**
     * 1 accepts only upward swipes within swipeLimitAngle degrees of vertical; any other value
     * accepts any direction and ignores the angle.
     */
    private int swipeDirection     = 0;
    private boolean allowZeroMove  = true;

    /**
     * With these defaults every move of at least 1 px, in any direction, is a swipe, and a
     * motionless tap is a click.
     */
    public SwipeTouchListener(View view, ClickCallback callback, String tag) {
        super(view, callback, tag);
        maxMoveDistance = 0;
    }

    public SwipeTouchListener(View view,
                              ClickCallback callback,
                              String tag,
                              int swipeDistance,
                              double swipeLimitAngle,
                              int swipeDirection,
                              boolean allowZeroMove) {
        super(view, callback, tag);
        maxMoveDistance = 0;

        this.swipeDirection = swipeDirection;
        this.swipeLimitAngle = swipeLimitAngle;
        this.swipeDistance = swipeDistance;
        this.allowZeroMove = allowZeroMove;
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void onDown(View v, MotionEvent event) {
        super.onDown(v, event);

        maxMoveDistance = 0;
    }

    @Override
    public void onMove(View v, MotionEvent event) {
        super.onMove(v, event);

        double distanceMove = Math.sqrt(Math.pow((downEvent.getX() - event.getX()), 2) +
                Math.pow((downEvent.getY() - event.getY()), 2));
        int distanceMoveInt = (int) distanceMove;

        if (distanceMoveInt > maxMoveDistance) {
            maxMoveDistance = distanceMoveInt;
        }
    }

    @Override
    public void onUp(View v, MotionEvent event) {
        super.onUp(v, event);
    }

    @Override
    public void dispatchGesture(MotionEvent prev, MotionEvent current) {
        float dx = current.getX() - prev.getX();
        float dy = current.getY() - prev.getY();
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        int   distanceByInt = (int) Math.abs(d);

        // Distances are truncated to whole pixels, so a move under 1 px counts as zero; with
        // allowZeroMove false such a tap reports nothing here, since zero never exceeds a
        // non-negative swipeDistance.
        if (distanceByInt == 0 && allowZeroMove) {
            super.dispatchGesture(prev, current);

            return;
        }

        // 1：只识别向上且偏离竖直方向不超过限定角度的滑动
        if (swipeDirection == 1) {
            float distanceY = current.getY() - prev.getY();
            float distanceX = current.getX() - prev.getX();
            double angle;
            if (distanceY < 0) {
                // Angle from vertical: dx 20 and dy -100 give about 11.3 degrees and distance 101,
                // a swipe under the default 15 degrees if swipeDistance is below 101; dx 30 gives
                // about 16.7 degrees and is dropped.
                angle = Math.toDegrees(Math.atan2(Math.abs(distanceX), Math.abs(distanceY)));
                if (distanceByInt > swipeDistance && angle <= swipeLimitAngle) {
                    fireSwipe(distanceByInt, current);
                }
            }
        } else {
            if (distanceByInt > swipeDistance) {
                fireSwipe(distanceByInt, current);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    private void fireSwipe(int distance, MotionEvent upEvent) {
        Bundle params = new Bundle();
        params.putString("touchType", "touch_swipe");
        params.putLong("downTime", this.downTime);
        params.putLong("upTime", System.currentTimeMillis());
        params.putInt("distance", distance);
        params.putInt("swipeDistance", swipeDistance);
        params.putDouble("swipeLimitAngle", swipeLimitAngle);
        params.putInt("swipeDirection", swipeDirection);

        callback.onPerformedClick(downEvent, upEvent, tag, params);
    }
}
