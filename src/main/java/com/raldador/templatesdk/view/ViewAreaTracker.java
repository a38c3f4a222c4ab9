/*
 * Tracks how much of a view's area is visible on screen and reports moves between five visibility
 * bands. start() registers a scroll-changed listener on the view tree; its first event only
 * records the current band, and each later event calls refresh(), which recomputes the band, fires
 * a callback only for a step to a neighbouring band or from UNKNOWN into the top three bands, and
 * stores the new band. visiblePercent() clips the view's global visible rect to the display size
 * and also reports, through onVisibleAreaChanged, any change of more than 5 percentage points,
 * including during that first recording.
 */
package com.raldador.templatesdk.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.raldador.templatesdk.re.core.TemplateLog;

/**
 * desc   : 视图区域追踪
 */
public final class ViewAreaTracker implements Lifecycle {
    final           View         view;
    private final AreaCallback callback;
    private final ScrollListener scrollListener;
    /**
     * 是否未设置初始化
     */
    public boolean pendingInit = true;

    /**
     * Bands are plain ints; values() hands out a copy so callers cannot change the shared array.
     */
    static final class AreaState {
        /**
         * 不可见
         */
        public static final int NOT_VISIBLE                        = 1;
        /**
         * 可见区域不超过一半
         */
        public static final int AREA_UP_TO_HALF                    = 2;
        /**
         * 可见区域超过一半且不超过四分之三
         */
        public static final int AREA_HALF_TO_THREE_QUARTERS        = 3;
        /**
         * 可见区域超过四分之三但未完全可见
         */
        public static final int AREA_THREE_QUARTERS_TO_FULL        = 4;
        /**
         * 区域完全可见
         */
        public static final int FULLY_VISIBLE                      = 5;
        /**
         * 状态未知
         */
        public static final int UNKNOWN                            = 6;

        private static final int[] VALUES = new int[] {
                NOT_VISIBLE,
                AREA_UP_TO_HALF,
                AREA_HALF_TO_THREE_QUARTERS,
                AREA_THREE_QUARTERS_TO_FULL,
                FULLY_VISIBLE,
                UNKNOWN
        };

        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Starts as UNKNOWN, so a refresh() called before the first scroll event treats a view already
     * past half visible as entering and fires the matching callback.
     */
    int state = AreaState.UNKNOWN;
    /**
     * Percent last passed to onVisibleAreaChanged, starting at 0, so the first report needs more
     * than 5 percent visible.
     */
    private float lastArea;

    public ViewAreaTracker(View view, AreaCallback callback) {
        this.view = view;
        this.callback = callback;
        this.scrollListener = new ScrollListener();
    }

    @Override
    public void start() {
        view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    public void destroy() {
        view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            // The first event seeds state without band callbacks, so a view already visible when
            // scrolling starts raises no entry callback.
            if (pendingInit) {
                state = areaStateOf(view);

                pendingInit = false;
            } else {
                refresh();
            }
        }
    }

    /**
     * refresh() reports each band change through the callback whose javadoc names it; the method
     * names do not follow the bands.
     */
    public interface AreaCallback {
        /**
         * 进入可见范围
         *
         * @param view 可见视图
         */
        void onEnterViewport(View view);

        /**
         * 可见区域由一半以内扩大到一半以上
         *
         * @param view 控件
         */
        void onLessThanHalfVisible(View view);

        /**
         * 可见区域扩大到四分之三以上
         *
         * @param view 控件
         */
        void onMoreThanHalfVisible(View view);

        /**
         * 由基本可见变为完全可见
         *
         * @param view 控件
         */
        void onMostlyVisible(View view);

        /**
         * 由完全可见变为并非全部可见
         *
         * @param view 控件
         */
        void onFullyVisible(View view);

        /**
         * 可见区域缩小至四分之三以内
         *
         * @param view 控件
         */
        void onMostlyHidden(View view);

        /**
         * 可见区域缩小至一半以内
         *
         * @param view 控件
         */
        void onHalfHidden(View view);

        /**
         * 由可见变为不可见
         *
         * @param view 控件
         */
        void onLessThanHalfHidden(View view);

        /**
         * 已见面区域变动
         *
         * @param view 可见视图
         * @param area 视觉区域大小
         */
        void onVisibleAreaChanged(View view, float area);
    }

    public void refresh() {
        int newState;
        // An unchanged band returns early, so each change of band fires at most one callback.
        if ((newState = areaStateOf(view)) == state) {
            return;
        }

        // Each case reacts only to specific previous bands; a jump over a band, such as
        // NOT_VISIBLE straight to FULLY_VISIBLE, only logs, and a new UNKNOWN falls to default,
        // yet state is still updated below, so the skipped step is never replayed.
        switch (newState) {
            case AreaState.NOT_VISIBLE: {
                if (state == AreaState.AREA_UP_TO_HALF) {
                    callback.onLessThanHalfHidden(view);
                } else {
                    TemplateLog.debug("001-skip n state");
                }
            }
            break;

            case AreaState.AREA_UP_TO_HALF: {
                if (state == AreaState.NOT_VISIBLE) {
                    callback.onEnterViewport(view);
                } else if (state == AreaState.AREA_HALF_TO_THREE_QUARTERS) {
                    callback.onHalfHidden(view);
                } else {
                    TemplateLog.debug("002-skip n state");
                }
            }
            break;

            case AreaState.AREA_HALF_TO_THREE_QUARTERS: {
                if (state == AreaState.AREA_UP_TO_HALF || state == AreaState.UNKNOWN) {
                    callback.onLessThanHalfVisible(view);
                } else if (state == AreaState.AREA_THREE_QUARTERS_TO_FULL) {
                    callback.onMostlyHidden(view);
                } else {
                    TemplateLog.debug("003-skip n state");
                }
            }
            break;

            case AreaState.AREA_THREE_QUARTERS_TO_FULL: {
                if (state == AreaState.FULLY_VISIBLE) {
                    callback.onFullyVisible(view);
                } else if (state == AreaState.AREA_HALF_TO_THREE_QUARTERS || state == AreaState.UNKNOWN) {
                    callback.onMoreThanHalfVisible(view);
                } else {
                    TemplateLog.debug("004-skip n state");
                }
            }
            break;

            case AreaState.FULLY_VISIBLE: {
                if (state == AreaState.AREA_THREE_QUARTERS_TO_FULL || state == AreaState.UNKNOWN) {
                    callback.onMostlyVisible(view);
                } else {
                    TemplateLog.debug("005-skip n state");
                }
            }
            break;

            default:
                break;
        }

        state = newState;
    }

    final int areaStateOf(View view) {
        float percent;
        // -1 means the view has no on-screen part; FULLY_VISIBLE needs exactly 100, and any value
        // outside the bands below, such as NaN or more than 100, logs and yields UNKNOWN.
        if ((percent = visiblePercent(view)) == -1.0f || percent == 0) {
            return AreaState.NOT_VISIBLE;
        } else if (0.0f < percent && percent <= 50.0f) {
            return AreaState.AREA_UP_TO_HALF;
        } else if (50.0f < percent && percent <= 75.0f) {
            return AreaState.AREA_HALF_TO_THREE_QUARTERS;
        } else if (75.0f < percent && percent < 100.0f) {
            return AreaState.AREA_THREE_QUARTERS_TO_FULL;
        } else if (percent == 100.0f) {
            return AreaState.FULLY_VISIBLE;
        }

        TemplateLog.info("unknown areaSize, areaSize = " + percent);

        return AreaState.UNKNOWN;
    }

    /**
     * Returns the percent of the view's width × height that lies inside its global visible rect
     * after that rect is clipped to the display metrics size.
     */
    private float visiblePercent(View view) {
        int w = view.getWidth(), h = view.getHeight();
        Rect vRect = new Rect();

        if (!view.getGlobalVisibleRect(vRect)) {
            return -1.0f;
        }

        int top = vRect.top, bottom = vRect.bottom,
                left = vRect.left, right  = vRect.right;

        Point screenSize = new Point();

        // This call overwrites vRect, which is why its edges were copied into locals first.
        view.getRootView().getWindowVisibleDisplayFrame(vRect);

        DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
        screenSize.set(metrics.widthPixels, metrics.heightPixels);

        left = Math.max(left, 0);
        top = Math.max(top, 0);

        right = Math.min(right, screenSize.x);
        bottom = Math.min(bottom, screenSize.y);

        // A 1000 × 400 view whose rect spans y 1900 to 2300 on a 2200 px tall screen clips to 300
        // rows: 1000 × 300 / 400000 × 100 = 75, which areaStateOf files under
        // AREA_HALF_TO_THREE_QUARTERS.
        float area = (float) (Math.max(0, right - left) * Math.max(0, bottom - top)) / (w * h) * 100;

        // Only moves of more than 5 points from the last reported value are passed on, so small
        // scrolls do not flood the callback: 75 after 72 is skipped, while 80 after 72 is reported
        // and becomes the new reference.
        if (Math.abs(lastArea - area) > 5) {
            lastArea = area;

            callback.onVisibleAreaChanged(view, lastArea);
        }

        return area;
    }
}
