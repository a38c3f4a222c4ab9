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
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::refresh;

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
        // focused, attached and laid out reports onShown at once. active starts false, so start()
        // never fires onHidden.
        focused = view.hasWindowFocus();
        attached = view.isAttachedToWindow();

        view.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        view.addOnAttachStateChangeListener(attachListener);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        refresh();
    }

    void refresh() {
        // A view that has no layout yet has no size or place in the window, so it counts as
        // shown from its first layout on.
        final boolean shouldActive = focused && attached && view.isLaidOut();

        // Callbacks fire only when focused && attached && laid out changes, so repeated focus,
        // attach or layout events do not repeat onShown or onHidden.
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
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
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
            // Attaching sends no focus event, so a view added to a window that already has focus
            // reads it here.
            focused = v.hasWindowFocus();
            refresh();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            attached = false;
            refresh();
        }
    }
}
