package com.raldador.templatesdk.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class TouchClickListener implements View.OnTouchListener, Lifecycle {
    private final View view;
    final ClickCallback callback;
    final String tag;

    MotionEvent downEvent;
    long downTime;

    public TouchClickListener(View view,
                              ClickCallback callback,
                              String tag) {
        this.view = view;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void start() {
        view.setClickable(true);
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes down, move and up. Any other action, including cancel, returns false and
        // triggers no callback.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(v, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(v, event);
                return true;
            case MotionEvent.ACTION_UP:
                // The up event is handed on as dispatched: everything that reads it does so before
                // onTouch returns.
                onUp(v, event);
                return true;
            default:
                return false;
        }
    }

    public void onDown(View v, MotionEvent event) {
        // Keeps a copy because the system may recycle the dispatched event. The wall-clock
        // downTime set here is reported with every later callback. The previous copy is recycled.
        if (downEvent != null) {
            downEvent.recycle();
        }
        downEvent = MotionEvent.obtain(event);
        downTime = System.currentTimeMillis();

        if (null != downEvent && null != event) {
            Bundle params = new Bundle();
            params.putString("touchType", "touch_down");
            params.putLong("downTime", downTime);
            params.putLong("upTime", System.currentTimeMillis());

            // touch_down passes the stored copy as eventDown and the live event as eventUp.
            callback.onPerformedClick(downEvent, event, tag, params);
        }
    }

    public void onMove(View v, MotionEvent event) {
    }

    public void onUp(View v, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        int[] location = new int[2];

        view.getLocationOnScreen(location);

        // performClick runs only when the up point, in screen coordinates, falls inside the view's
        // on-screen bounds.
        // dispatchGesture runs either way.
        if (x >= location[0] && x <= (location[0] + view.getWidth())
                && y >= location[1] && y <= (location[1] + view.getHeight())) {
            v.performClick();
        }
        dispatchGesture(downEvent, event);
    }

    public void dispatchGesture(MotionEvent prev, MotionEvent current) {
        // No callback is sent while no down event has been stored.
        if (null != prev && null != current) {
            Bundle params = new Bundle();
            params.putString("touchType", "touch_click");
            params.putLong("downTime", downTime);
            params.putLong("upTime", System.currentTimeMillis());

            callback.onPerformedClick(prev, current, tag, params);
        }
    }

    @Override
    public void destroy() {
        view.setOnTouchListener(null);
    }

    public interface ClickCallback {
        void onPerformedClick(MotionEvent eventDown, MotionEvent eventUp, String tag, Bundle params);
    }
}
