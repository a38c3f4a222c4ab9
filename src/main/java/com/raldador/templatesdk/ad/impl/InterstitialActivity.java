/*
 * A full-screen host activity for an interstitial ad. It reads the wrapper from a static field,
 * hands itself to the wrapper, builds a full-size FrameLayout, and after the first layout pass
 * asks the wrapper to render into it. The back key is swallowed, and finishing skips the exit
 * animation.
 */
package com.raldador.templatesdk.ad.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class InterstitialActivity extends Activity {

    /**
     * Set before this activity starts. When the system recreates the activity without it (after
     * the process was killed), there is no ad to show and the activity closes at once.
     */
    public static InterstitialAdWrapper adWrapper = null;

    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adWrapper == null) {
            finish();
            return;
        }
        // Set before rendering, so the wrapper already holds this activity when
        // renderIntoContainer runs.
        adWrapper.activity = this;

        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container = layout;
        setContentView(container);

        // Waits for the first layout so the container has its real size when the ad renders; the
        // listener removes itself, so rendering happens once.
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Checked again because the static field can change between onCreate and
                        // the layout pass.
                        if (adWrapper != null) {
                            adWrapper.renderIntoContainer(container, InterstitialActivity.this);
                        }
                    }
                });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back means the ad can only be left through its own controls or a call to
            // finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the closing animation; this must come right after super.finish()
        // to apply to this transition.
        this.overridePendingTransition(0, 0);
    }
}
