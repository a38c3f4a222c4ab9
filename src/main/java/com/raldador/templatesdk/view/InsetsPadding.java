/*
 * Gives chosen views extra top or bottom margin so they clear the status bar or navigation bar
 * when the window lays content out under those bars. start() reads the decor view's current
 * insets, adjusts each target at once and installs a per-view listener that repeats the adjustment
 * on each later inset dispatch; destroy() removes those listeners and empties the target list.
 * Each target's layout params are cast to FrameLayout.LayoutParams, so targets need params of that
 * type.
 */
package com.raldador.templatesdk.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.util.List;

/**
 * desc   : 根据系统窗口插入区域调整视图边距
 */
public final class InsetsPadding implements Lifecycle {
    public static final class InsetEdge {
        public static final int TOP    = 1;
        public static final int BOTTOM = 2;

        private static final int[] VALUES = new int[] {TOP, BOTTOM};

        public static int[] values() {
            return VALUES.clone();
        }
    }

    public static final class InsetTarget {
        final View view;
        final int  edge;

        public InsetTarget(View view, int edge) {
            this.view = view;
            this.edge = edge;
        }
    }

    private final Activity activity;
    private final List<InsetTarget> targets;

    public InsetsPadding(List<InsetTarget> targets,
                         Activity activity) {
        this.targets = targets;
        this.activity = activity;
    }

    /**
     * A margin grows only while the view still overlaps its bar, so repeated dispatches do not
     * stack it: with a 72 px status bar, a view at y 0 gets topMargin 72, and a later pass that
     * finds it at y 72 is not below 72 and changes nothing.
     */
    private void applyInsets(WindowInsets insets, InsetTarget target) {
        final Window window = activity.getWindow();
        final View root = window.getDecorView();
        final int uiVisibility = root.getSystemUiVisibility();

        int[] location = new int[2];

        target.view.getLocationInWindow(location);

        int topInWindow = location[1];

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) target.view.getLayoutParams();
        int bottomInWindow = topInWindow + params.height;
        int insetTop = insets.getSystemWindowInsetTop();
        int insetBottom = insets.getSystemWindowInsetBottom();

        // 尚未得到窗口内位置时，以 topMargin 估算
        if (topInWindow == 0) {
            topInWindow += params.topMargin;
            bottomInWindow += params.topMargin;
        }

        switch (target.edge) {
            case InsetEdge.TOP:
                if (((uiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        // 要求内容占满视图
                        && ((uiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0)) {
                    if (topInWindow < insetTop) {
                        params.topMargin += insetTop;
                    }
                }
                break;
            case InsetEdge.BOTTOM:
                if (((uiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                        && ((uiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0)) {
                    // With a 2000 px tall decor view and a 100 px navigation bar, a view spanning
                    // y 1850 to 1950 passes 1900 and gains 100 px of bottom margin.
                    if (bottomInWindow > (window.getDecorView().getHeight() - insetBottom)) {
                        params.bottomMargin += insetBottom;
                    }
                }
                break;
            default:
                break;
        }
        target.view.setLayoutParams(params);
    }

    @Override
    public void start() {
        // Insets are read only on API 23 and later; below that, or when the decor view has none
        // yet, start() returns without adjusting any target or installing listeners.
        WindowInsets insets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                              ? activity.getWindow().getDecorView().getRootWindowInsets()
                              : null;
        if (insets == null) {
            return;
        }

        for (final InsetTarget target : targets) {
            applyInsets(insets, target);

            target.view.setFitsSystemWindows(true);
            // The listener runs in place of the view's own inset handling and returns the insets
            // as received, leaving them unconsumed.
            target.view.setOnApplyWindowInsetsListener((v, newInsets) -> {
                applyInsets(newInsets, target);

                return newInsets;
            });
        }
    }

    @Override
    public void destroy() {
        for (InsetTarget target : targets) {
            target.view.setOnApplyWindowInsetsListener(null);
        }

        // Empties the caller's list itself, so a later start() has no targets.
        targets.clear();
    }
}
