/*
 * Connects a CountdownTimer to a RewardTaskDialog by reading and writing the dialog's fields
 * directly. While time remains it updates topTipTime; when time runs out it uses taskingClick,
 * taskClickListener and ctaButton.
 */
package com.seldenix.ssp.ad.dialog;

import android.graphics.Point;
import android.os.Bundle;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.utils.CountdownTimer;

/**
 * 任务弹框的跳转倒计时：每秒刷新顶部剩余秒数，倒计时结束时模拟点击任务按钮，自动跳转。
 */
public final class RewardTaskDialogTimerListener implements CountdownTimer.TimerCallback {
    private final RewardTaskDialog dialog;

    public RewardTaskDialogTimerListener(RewardTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTimerEvent(long remainingMillis) {
        // Events posted before the dialog was dismissed are dropped.
        if (!dialog.isShowing()) {
            return;
        }
        // Any positive remainder, even 1 ms, still shows at least 1 second; zero or below falls
        // through to the click.
        if (remainingMillis > 0) {
            // Whole seconds, rounded up: 14200 ms shows 15.
            int seconds = (int) ((remainingMillis + 999L) / 1000L);
            dialog.topTipTime.setText(String.format(dialog.context.getResources().getString(R.string.nm_reward_video_task_tip), seconds));
            return;
        }
        // 倒计时结束，模拟点击任务按钮的中心
        if (dialog.taskClickListener != null && dialog.ctaButton != null) {
            long now = System.currentTimeMillis();
            int[] location = new int[2];
            dialog.ctaButton.getLocationOnScreen(location);
            // Screen coordinates of the button's centre, using integer division: a button at (100,
            // 1500) sized 300 x 120 gives (250, 1560).
            int centerX = location[0] + dialog.ctaButton.getWidth() / 2;
            int centerY = location[1] + dialog.ctaButton.getHeight() / 2;
            Bundle bundle = new Bundle();
            // A 50 ms press and release at a single point, so the listener receives a tap rather
            // than a drag.
            bundle.putLong("downTime", now - 50L);
            bundle.putLong("upTime", now);
            bundle.putInt("downX", centerX);
            bundle.putInt("downY", centerY);
            bundle.putInt("upX", centerX);
            bundle.putInt("upY", centerY);
            bundle.putString("touchType", "touch_click");
            bundle.putInt("id", dialog.ctaButton.getId());
            // Set before the call, so it is already true while onClickEvent runs.
            dialog.taskingClick = true;
            dialog.taskClickListener.onClickEvent("reward_task_dialog_cta_countdown", new Point(centerX, centerY), new Point(centerX, centerY), bundle, dialog.ctaButton, false);
        }
    }
}
