package com.raldador.templatesdk.ad.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class RewardActivity extends Activity {

    /**
     * Set before this activity starts. When the system recreates the activity without it (after
     * the process was killed), there is no ad to show and the activity closes at once.
     */
    public static RewardAdWrapper adWrapper = null;

    private ViewGroup container;
    private RewardAdWrapper shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adWrapper == null) {
            finish();
            return;
        }
        shown = adWrapper;

        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container = layout;
        setContentView(container);

        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (adWrapper != null) {
                            // Shown only after the first layout, so the container has its size;
                            // the listener removes itself, so this runs once.
                            adWrapper.showAd(container, RewardActivity.this);
                        }
                    }
                });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed, so the reward ad cannot be dismissed with it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed reward ad lets go of its wrapper, unless a later ad has already replaced it.
        if (isFinishing() && adWrapper == shown) {
            adWrapper = null;
        }
    }
}
