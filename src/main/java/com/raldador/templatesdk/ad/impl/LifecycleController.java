/*
 * Wraps an ExposureConfig and drives its Lifecycle items. dispatchItems starts each item in list
 * order, and destroy hands cleanup to the config.
 */
package com.raldador.templatesdk.ad.impl;

import android.view.View;

import com.raldador.templatesdk.re.core.Destroyable;
import com.raldador.templatesdk.view.ExposureConfig;
import com.raldador.templatesdk.view.Lifecycle;
import com.seldenix.ssp.ad.callback.AdEventListener;
import com.seldenix.ssp.ad.callback.ShowListener;

public class LifecycleController implements Destroyable {

    /**
     * Not null-checked, so a null config fails only later, in dispatchItems or destroy.
     */
    private final ExposureConfig collection;

    public LifecycleController(ExposureConfig lifecycles) {
        this.collection = lifecycles;
    }

    /**
     * Same as calling the constructor.
     */
    public static LifecycleController create(ExposureConfig lifecycles) {
        return new LifecycleController(lifecycles);
    }

    public void bindView(View view, ShowListener showListener) {
    }

    public void create(AdEventListener listener) {
    }

    /**
     * @param listener 监听事件
     */
    public void addStatusListener(StatusListener listener) {
    }

    public void dispatchItems() {
        // Calling this again starts every item again, because nothing here tracks whether items
        // were already started.
        for (Lifecycle item : collection.lifecycles) {
            item.start();
        }
    }


    @Override
    public void destroy() {
        collection.destroy();
    }

    /**
     * Reports moves between Status values, each countdown tick in seconds, and the total seconds
     * when the countdown ends.
     */
    public interface StatusListener {
        void onStatusChange(Status from, Status to);

        void onCountDownTick(int countDownSecond);

        void onCountDownFinish(int totalSeconds);
    }

    /**
     * 控制显示状态。
     */
    public enum Status {
        // 未知状态
        UNKNOWN,

        // 已加载到 window 上状态。
        LOAD_ON_WINDOW,

        // 已从 window 上移除状态
        REMOVE_FROM_WINDOW,

        // 正在展示阶段
        SHOWING,

        // 正在展示倒计时阶段
        CD_SHOWING,

        // 暂停阶段
        CD_PAUSE,

        // 显示结束状态
        CD_FINISH,
    }


}
