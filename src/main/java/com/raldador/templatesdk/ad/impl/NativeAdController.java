/*
 * Tracks whether a rendered ad view is on screen, counts how long it has been shown, and wires its
 * clicks. bindView registers a WindowVisibilityTracker that calls onShown and onHidden here; these
 * set the status and start or stop a repeating timer. Each tick adds the SDK's update interval to
 * a running total. On the main thread it passes that total to the renderer, the status listener
 * and the focus listener. create registers a ClickBinding for each holder and a renderer action
 * handler, and both turn holder types or action names into AdUserInteraction events for the
 * AdEventListener.
 */
package com.raldador.templatesdk.ad.impl;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.seldenix.ssp.ad.callback.AdEventListener;
import com.seldenix.ssp.ad.callback.ShowListener;
import com.raldador.templatesdk.ad.api.RenderSDK;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.ComponentTreeRenderer;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.view.ClickBinding;
import com.raldador.templatesdk.view.ExposureConfig;
import com.raldador.templatesdk.view.InsetsPadding;
import com.raldador.templatesdk.view.WindowVisibilityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NativeAdController extends LifecycleController implements WindowVisibilityTracker.VisibilityCallback {

    private ExposureConfig exposureConfig;
    private View rootView;
    private final ComponentTreeRenderer renderer;
    private AdEventListener adCallback;
    private ShowListener focusListener;
    private Status status = Status.UNKNOWN;
    private StatusListener lifecycleListener;
    /**
     * Total milliseconds shown, summed tick by tick. Nothing here resets it, so after onHidden and
     * a later onShown the count picks up where it stopped.
     */
    private int showTimeMillis;
    /**
     * Created by the first startShowTimer and reused after that, so all ticks run on one
     * background thread until destroy shuts it down.
     */
    private ScheduledExecutorService timerExecutor;
    private ScheduledFuture refreshTask;
    private Map<View, String> viewTypes;

    public ExposureConfig getExposureConfig() {
        return exposureConfig;
    }

    public View getRootView() {
        return rootView;
    }

    public Map<View, String> getViewTypes() {
        return viewTypes;
    }

    public AdEventListener getAdCallback() {
        return adCallback;
    }

    public ShowListener getFocusListener() {
        return focusListener;
    }

    public NativeAdController(ExposureConfig exposureConfig, View rootView, ComponentTreeRenderer renderer) {
        super(exposureConfig);
        this.exposureConfig = exposureConfig;
        this.rootView = rootView;
        this.renderer = renderer;
    }

    public static NativeAdController create(ExposureConfig exposureConfig, View rootView, ComponentTreeRenderer renderer) {
        return new NativeAdController(exposureConfig, rootView, renderer);
    }

    @Override
    public void bindView(View rootView, ShowListener showListener) {
        this.focusListener = showListener;

        // The tracker reports focus changes back through onShown and onHidden on
        // this controller.
        exposureConfig.register(new WindowVisibilityTracker(rootView, this));
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancels the repeating tick first; shutdown then lets the single timer thread end.
        stopShowTimer();
        if (timerExecutor != null) {
            timerExecutor.shutdown();
        }
    }

    @Override
    public void create(AdEventListener adEventListener) {
        this.adCallback = adEventListener;
        // Without a renderer only the callback is kept and no clicks are wired.
        if (renderer == null) {
            return;
        }

        for (ComponentViewHolder holder : renderer.holders) {
            ClickBinding binding = new ClickBinding(holder.constructView(), id -> {
                // The renderer handles the holder's event first. The click is reported to the
                // listener only when its type maps to an AdUserInteraction; other types are
                // handled only by the renderer.
                ComponentViewHolder clicked = renderer.getHolder(id);
                String target = clicked.getType();
                renderer.dispatchEvent(id);
                TemplateLog.debug("holder view click target type: " + target + ", id: " + id);
                AdUserInteraction type = AdUserInteraction.interaction(target);
                if (type != null) {
                    adEventListener.onUserInteraction(type);
                }
            }, holder.getId());
            exposureConfig.register(binding);
        }

        // Sub-element actions take the same route, mapped by action name instead of holder type.
        renderer.setAction((id, action) -> {
            TemplateLog.debug("holder view sub click target: " + id + ", action: " + action);
            AdUserInteraction type = AdUserInteraction.interaction(action);
            if (type != null) {
                adEventListener.onUserInteraction(type);
            }
        });
    }

    @Override
    public void addStatusListener(StatusListener statusListener) {
        this.lifecycleListener = statusListener;
    }

    public void applySafeAreaInsets(Activity activity) {
        // Below API 23 no insets are applied. Only a guide of exactly "top" or "bottom" adds a
        // target; any other value, including null, is skipped. InsetsPadding is registered even
        // when the list is empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (renderer == null) {
            return;
        }
        List<InsetsPadding.InsetTarget> targets = new ArrayList<>();
        for (ComponentViewHolder holder : renderer.safeAreaHolders) {
            String safeAreaGuide = holder.getSafeAreaGuide();
            if ("top".equals(safeAreaGuide)) {
                InsetsPadding.InsetTarget target = new InsetsPadding.InsetTarget(holder.view(), InsetsPadding.InsetEdge.TOP);
                targets.add(target);
            } else if ("bottom".equals(safeAreaGuide)) {
                InsetsPadding.InsetTarget target = new InsetsPadding.InsetTarget(holder.view(), InsetsPadding.InsetEdge.BOTTOM);
                targets.add(target);
            }
        }
        InsetsPadding insetsPadding = new InsetsPadding(targets, activity);
        exposureConfig.register(insetsPadding);
    }


    @Override
    public void onShown() {
        TemplateLog.info("onWindowHasFocus");
        setStatus(Status.SHOWING);
        startShowTimer();

        if (focusListener != null) {
            focusListener.onViewShowStatusChange(true);
        }
    }

    @Override
    public void onHidden() {
        TemplateLog.info("onWindowLostFocus");
        stopShowTimer();
        setStatus(Status.REMOVE_FROM_WINDOW);

        if (focusListener != null) {
            focusListener.onViewShowStatusChange(false);
        }
    }

    protected ShowListener getViewShowListener() {
        return focusListener;
    }

    protected void startShowTimer() {
        if (timerExecutor == null) {
            timerExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        // The first tick comes one interval after showing, then one interval after each tick ends.
        // Example: with a 100 ms interval, three ticks after onShown the total has grown by 300.
        refreshTask = timerExecutor.scheduleWithFixedDelay(this::onShowTimerTick, RenderSDK.getShowTimeUpdateTimeInterval(), RenderSDK.getShowTimeUpdateTimeInterval(), TimeUnit.MILLISECONDS);
    }

    protected void stopShowTimer() {
        if (refreshTask != null) {
            // cancel(true) may interrupt a tick in progress; the executor stays alive for the next
            // onShown.
            refreshTask.cancel(true);
        }
    }

    private void onShowTimerTick() {
        showTimeMillis += RenderSDK.getShowTimeUpdateTimeInterval();
        // The total is updated on the timer thread, while the renderer and listeners are always
        // called on the main thread.
        MainThreadRunner.getInstance().runOnMainThread(() -> {
            if (renderer != null) {
                renderer.onTimeChanged(showTimeMillis);
            }
            if (lifecycleListener != null) {
                lifecycleListener.onCountDownTick(showTimeMillis);
            }
            if (focusListener != null) {
                focusListener.onShowTimeDidChange(showTimeMillis);
            }
        });
    }

    public void setStatus(Status status) {
        // Setting the same status again is ignored, so onStatusChange fires only on a real change,
        // with the old and new values.
        if (this.status == status) {
            return;
        }
        Status old = this.status;
        this.status = status;
        if (lifecycleListener != null) {
            lifecycleListener.onStatusChange(old, status);
        }
    }
}
