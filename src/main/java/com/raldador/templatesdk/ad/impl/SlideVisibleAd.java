/*
 * A NativeAdController variant that treats the ad as showing only while it both has focus, set by
 * onShown and onHidden, and is marked visible by a ViewAreaTracker callback. bindView creates and
 * registers the tracker and must run before onShown, which dereferences it. updateShowStatus
 * combines the two flags and acts only on a change. Becoming active sets SHOWING and starts the
 * show timer, becoming inactive stops it, and each change is reported to the view show listener.
 */
package com.raldador.templatesdk.ad.impl;

import android.view.View;

import com.seldenix.ssp.ad.callback.ShowListener;
import com.raldador.templatesdk.re.core.ComponentTreeRenderer;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.util.Callback;
import com.raldador.templatesdk.view.ExposureConfig;
import com.raldador.templatesdk.view.ViewAreaTracker;

public class SlideVisibleAd extends NativeAdController {
    private ViewAreaTracker visibilityTracker;
    private Callback<Float> visibleRatioListener;

    public SlideVisibleAd(ExposureConfig config, View container, ComponentTreeRenderer renderer) {
        super(config, container, renderer);
    }
    public static SlideVisibleAd create(ExposureConfig config, View container, ComponentTreeRenderer renderer) {
        return new SlideVisibleAd(config, container, renderer);
    }

    @Override
    public void onShown() {
        hasFocus = true;
        // The tracker's pending first refresh runs on the first onShown only, because the flag is
        // cleared here.
        if (this.visibilityTracker.pendingInit) {
            this.visibilityTracker.pendingInit = false;
            this.visibilityTracker.refresh();
        }
        updateShowStatus();
    }

    @Override
    public void onHidden() {
        hasFocus = false;
        updateShowStatus();
    }

    @Override
    public void bindView(View container, ShowListener uiListener) {
        super.bindView(container, uiListener);
        // The tracker watches the view passed in, which NativeAdTemplate supplies as the rendered
        // ad view, and is registered with the exposure config.
        visibilityTracker = new ViewAreaTracker(container, visibilityListener);
        getExposureConfig().register(visibilityTracker);
    }
    public void setVisibleRatioListener(Callback<Float> visibleRatioListener) {
        this.visibleRatioListener = visibleRatioListener;
    }


    /**
     * Three callbacks set isVisible, but only onLessThanHalfVisible recomputes status;
     * onMoreThanHalfVisible and onMostlyVisible only set the flag, and onHalfHidden is the only
     * callback that clears it and recomputes.
     */
    ViewAreaTracker.AreaCallback visibilityListener = new ViewAreaTracker.AreaCallback() {
        @Override
        public void onEnterViewport(View v) {
            TemplateLog.info("slide-onInvisible2Visible: 不可见变为可见");
        }

        @Override
        public void onLessThanHalfVisible(View v) {
            TemplateLog.info("slide-onVisible2HalfVisible：可见区域扩大到2/1以上");
            isVisible = true;
            updateShowStatus();
        }

        @Override
        public void onMoreThanHalfVisible(View v) {
            TemplateLog.info("slide-onHalfVisible2ThreeFourthVisible：可见区域扩大到3/4以上");
            isVisible = true;
        }

        @Override
        public void onMostlyVisible(View v) {
            TemplateLog.info("slide-onThreeFourthVisible2AllVisible：扩大到全部可见");
            isVisible = true;
        }

        @Override
        public void onFullyVisible(View v) {
            TemplateLog.info("slide-onAllVisible2ThreeFourthVisible：可见区域缩小，并非全部可见");
        }

        @Override
        public void onMostlyHidden(View v) {
            TemplateLog.info("slide-onThreeFourthVisible2HalfVisible：可见区域缩小至3/4以内");
        }

        @Override
        public void onHalfHidden(View v) {
            TemplateLog.info("slide-onHalfVisible2Visible：可见区域缩小至1/2以内");
            isVisible = false;
            updateShowStatus();
        }

        @Override
        public void onLessThanHalfHidden(View v) {
            TemplateLog.info("slide-onVisible2Invisible：可见变为不可见");
        }

        @Override
        public void onVisibleAreaChanged(View v, float visibleRatio) {
            TemplateLog.info("slide-onVisibleRatioChange：可见度变化, " + visibleRatio);
            // Each ratio change goes to the optional listener given to setVisibleRatioListener.
            if (visibleRatioListener != null) {
                visibleRatioListener.accept(visibleRatio);
            }
        }

        public void onError(int error) {
            TemplateLog.info("slide-onError");
        }
    };



    private boolean hasFocus = false;
    private boolean isVisible = false;
    /**
     * Last combined state; the show timer starts or stops only when this flips.
     */
    private boolean active = false;

    private void updateShowStatus() {
        boolean status = hasFocus && isVisible;
        TemplateLog.info("updateStatusIfNeed: hasFocus: " + hasFocus + ", isVisible: " + isVisible + ", old: " + active +", new :" + status);
        // Example: gaining focus while isVisible is false leaves status false, so an inactive ad
        // returns here; a later onLessThanHalfVisible flips active to true, sets SHOWING and
        // starts the timer.
        if (this.active == status) {
            return;
        }
        this.active = status;

        if (active) {
            setStatus(Status.SHOWING);
            startShowTimer();
        } else {
            stopShowTimer();
        }
        if (getViewShowListener() != null) {
            getViewShowListener().onViewShowStatusChange(active);
        }
    }
}
