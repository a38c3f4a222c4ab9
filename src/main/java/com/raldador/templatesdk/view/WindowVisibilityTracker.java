package com.raldador.templatesdk.view;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * desc   : 窗口可见性追踪
 */
public final class WindowVisibilityTracker implements Lifecycle {
    private final View               view;
    private final VisibilityCallback callback;
    private final WindowFocusListener focusListener;
    private final AttachStateListener attachListener;

    boolean focused;
    boolean attached;
    /**
     * 当前是否处于可见状态（有焦点且已附着到窗口）
     */
    private boolean active;

    public interface VisibilityCallback {
        /**
         * 窗口可见性状态变化
         */
        void onShown();

        void onHidden();
    }

    public WindowVisibilityTracker(View view, VisibilityCallback callback) {
        this.view = view;
        this.callback = callback;
        this.focusListener = new WindowFocusListener();
        this.attachListener = new AttachStateListener();
    }

    @Override
    public void start() {
        // Seeds both flags from the view's current state, so start() on a view that is already
        // focused and attached reports onShown at once. active starts false, so start() never
        // fires onHidden.
        focused = view.hasWindowFocus();
        attached = view.isAttachedToWindow();

        view.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        view.addOnAttachStateChangeListener(attachListener);

        refresh();
    }

    void refresh() {
        final boolean shouldActive = focused && attached;

        // Callbacks fire only when focused && attached changes, so repeated focus or attach events
        // do not repeat onShown or onHidden.
        if (active == shouldActive) {
            return;
        }

        active = shouldActive;

        if (active) {
            callback.onShown();
        } else {
            callback.onHidden();
        }
    }

    @Override
    public void destroy() {
        // Removes both listeners but leaves active unchanged, so a restart that finds the view
        // still visible fires no second onShown.
        view.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        view.removeOnAttachStateChangeListener(attachListener);
    }

    final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            focused = hasFocus;
            refresh();
        }
    }

    final class AttachStateListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
            attached = true;
            refresh();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            attached = false;
            refresh();
        }
    }
}
