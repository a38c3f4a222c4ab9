/*
 * Runs a full-screen reward task around a countdown: the user taps the pulsing call-to-action,
 * leaves the window, and is rewarded if they stay away for at least remainingSeconds. Callers
 * assign the public timer, remainingSeconds and listener fields. onCreate wires the views, and
 * onWindowFocusChanged drives the task by pausing the timer when focus is lost and measuring the
 * whole seconds away when focus returns. Once rewarded is set, both close buttons switch from the
 * caller's close listeners to finishCloseListener. dismiss releases the timer and stops the
 * animation.
 */
package com.seldenix.ssp.ad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.bean.IconUrl;
import com.seldenix.ssp.ad.core.internal.SDKManager;
import com.seldenix.ssp.ad.image2.ImageLoader;
import com.seldenix.ssp.ad.utils.CountdownTimer;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.SpannableUtils;

import org.json.JSONObject;

public final class RewardTaskDialog extends Dialog {
    /**
     * 激励视频任务
     */
    public String tag = "RewardTaskDialog";
    /**
     * Pulse animation for the CTA, built in onCreate and started or cleared only through the
     * animating flag.
     */
    private Animation scaleAnimation;
    public Context context;
    // 1 为竖屏布局，其他为横屏布局
    private int orientation = 1;
    private RelativeLayout rootView = null;
    public TextView topTipTime = null;
    private ImageView muteButton = null;
    private ImageView topCloseButton = null;
    private ImageView middleCloseButton = null;

    public TextView taskTitle = null;
    public TextView topMiddleTime = null;
    public ImageView appLogo = null;
    public TextView appLogoText = null;
    public TextView appName = null;
    public TextView appDesc = null;
    public TextView ctaButton = null;
    private TextView bottomReturnButton = null;

    private ImageView taskNoIcon = null;
    private ImageView taskFinishIcon = null;

    private ImageView background = null;

    /**
     * Set true when a CTA tap reaches taskClickListener. The focus handler counts time away only
     * while it is true, and clears it after a return that was too short.
     */
    public boolean taskingClick = false;

    /**
     * Becomes true on the first focus loss after a CTA tap and is not cleared in this class, so
     * from then on regaining focus keeps the countdown paused instead of resuming it.
     */
    private boolean isTasking = false;

    public View.OnClickListener middleCloseListener = null;
    public View.OnClickListener topCloseListener = null;
    public View.OnClickListener finishCloseListener = null;
    public TaskClickListener taskClickListener = null;
    private View.OnClickListener bottomReturnListener = null;

    /**
     * Guards startCtaAnimation and stopCtaAnimation so repeated focus gains do not restart the
     * running animation.
     */
    private boolean animating = false;

    public CountdownTimer timer;
    /**
     * Seconds the user must stay away. It is compared with whole seconds of absence and reduced by
     * each absence that falls short.
     */
    public int remainingSeconds;

    /**
     * Tracks focus for the task logic only; it starts true and flips only on focus changes that
     * happen while taskingClick is set.
     */
    private boolean hasFocus = true;

    /**
     * Holds whole seconds despite the float type, because it is assigned from a long division.
     */
    private float elapsedSeconds;
    private long lastFocusLostTime = 0;

    /**
     * Once true, the focus handler returns early after the timer step, and both close buttons
     * route to finishCloseListener.
     */
    private boolean rewarded = false;

    /**
     * parseThemeColor does not write this field; it returns its result instead.
     */
    public String themeColor="#409EFF";
    public TaskFinishListener finishListener;

    public RewardTaskDialog(@NonNull Context context, int orientation) {
        super(context);
        this.context = context;
        this.orientation = orientation;
    }

    /**
     * onStart 显示全屏
     */
    @Override
    protected void onStart() {
        // Reapplies full-screen size and pins the window to the top-left corner at offset zero
        // each time the dialog starts.
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // 设置全屏显示
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE); // 设置无标题 这行代码要在onCreate()中放在第一行，要在setContentView()之前；
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); // 设置全屏
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); // 窗口布局不受屏幕限制
            window.setBackgroundDrawableResource(R.color.sa_alliance_transparent_five);
        }

        if (orientation == 1) {
            setContentView(R.layout.layout_nmssp_reward_task_dialog);
        } else {
            setContentView(R.layout.layout_nmssp_reward_task_dialog_landscape);
        }

        rootView = findViewById(R.id.rl_root_view);
        topTipTime = findViewById(R.id.tv_nmssp_top_tip_time);
        muteButton = findViewById(R.id.iv_nmssp_mute);

        // Toggles soundOn and swaps the icon; soundOn is private and read only by this handler.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    soundOn = false;
                    muteButton.setImageResource(R.drawable.icon_shengyin);
                } else {
                    soundOn = true;
                    muteButton.setImageResource(R.drawable.icon_jingyin);
                }
            }
        });

        topCloseButton = findViewById(R.id.iv_nmssp_top_close);
        topCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With rewarded set, this dismisses first and then calls finishCloseListener
                // directly, so that listener has to be assigned before the task can complete.
                // Before the reward, the tap only goes to topCloseListener and the dialog stays
                // open.
                if (rewarded) {
                    dismiss();
                    finishCloseListener.onClick(v);
                } else {
                    if (topCloseListener != null) {
                        topCloseListener.onClick(v);
                    }
                }
            }
        });

        middleCloseButton = findViewById(R.id.iv_nmssp_middle_close);
        middleCloseButton.setImageResource(context.getApplicationContext().getResources().getIdentifier("nmadssp_close", "drawable", context.getPackageName()));

        middleCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the top close button, except that here the listener runs before
                // dismiss rather than after.
                if (rewarded) {
                    finishCloseListener.onClick(v);
                    dismiss();
                } else {
                    if (middleCloseListener != null) {
                        middleCloseListener.onClick(v);
                    }
                }
            }
        });

        background = findViewById(R.id.iv_bg);

        taskFinishIcon = findViewById(R.id.iv_nmssp_task_finsih);
        taskNoIcon = findViewById(R.id.iv_nmssp_task_no);

        taskTitle = findViewById(R.id.tv_nmssp_task_title);
        topMiddleTime = findViewById(R.id.tv_nmssp_top_middle_time);

        //加载图片
        // Without an init config or its icon block there is nothing to load.
        IconUrl iconUrl = SDKManager.getInstance().getIconUrl();
        if (iconUrl != null) {
            ImageLoader.getInstance().loadIcon(iconUrl.rewardTaskBg, background);
            ImageLoader.getInstance().loadIcon(iconUrl.rewardTaskNo, taskNoIcon);
            ImageLoader.getInstance().loadIcon(iconUrl.rewardTaskSuccess, taskFinishIcon);
        }

        appLogo = findViewById(R.id.iv_nmssp_app_logo);
        appLogoText = findViewById(R.id.tv_nmssp_app_logo);
        appName = findViewById(R.id.iv_nmssp_app_name);
        appDesc = findViewById(R.id.iv_nmssp_app_desc);
        ctaButton = findViewById(R.id.tv_nmssp_task_middle_cta);

        // The CTA uses a touch handler instead of a click listener, so down and up positions
        // relative to rootView reach taskClickListener. taskingClick is set only when that
        // listener exists.
        ctaButton.setOnTouchListener(new TouchHandler(new TaskClickListener() {
            @Override
            public void onClickEvent(String clickScene, Point downPoint, Point upPoint, Bundle extras, View view, boolean isViewGroup) {
                if (taskClickListener != null) {
                    taskingClick = true;
                    taskClickListener.onClickEvent(clickScene, downPoint, upPoint, extras, view, isViewGroup);

                }
            }
        }, rootView));


        bottomReturnButton = findViewById(R.id.tv_nmssp_task_bottom_return);
        bottomReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomReturnListener != null) {
                    bottomReturnListener.onClick(v);
                }
                // Dismisses whether or not a listener is set.
                dismiss();
            }
        });

        // Scales between 100% and 80% around the centre, reversing every 500 ms. One full
        // shrink-and-grow takes one second and repeats until the animation is cleared.
        scaleAnimation = new ScaleAnimation(
                1.0f, 0.8f,  // X方向的起始和结束缩放比例
                1.0f, 0.8f,  // Y方向的起始和结束缩放比例
                Animation.RELATIVE_TO_SELF, 0.5f,  // 缩放的锚点X坐标（相对于自身的百分比）
                Animation.RELATIVE_TO_SELF, 0.5f  // 缩放的锚点Y坐标（相对于自身的百分比）
        );

        scaleAnimation.setDuration(500);  // 动画持续时间（毫秒）
        scaleAnimation.setRepeatMode(Animation.REVERSE);  // 动画重复时反向执行
        scaleAnimation.setRepeatCount(Animation.INFINITE);  // 动画无限循环
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());  // 设置插值器，

        startCtaAnimation();


    }

    private void startCtaAnimation() {
        if (ctaButton != null && !animating) {
            ctaButton.startAnimation(scaleAnimation);
            animating = true;
        }


    }

    private void stopCtaAnimation() {
        if (ctaButton != null && animating) {
            ctaButton.clearAnimation();
            animating = false;
        }
    }

    @Override
    public final void dismiss() {
        // Releasing the timer first means a later focus change finds timer null and cannot restart
        // the countdown. Any exception during dismissal is logged and swallowed.
        try {
            releaseTimer();
            stopCtaAnimation();
            // Skips super.dismiss when the dialog is not on screen, so dismiss can safely be
            // reached more than once, for example from both a listener and a button.
            if (this.isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            Logger.logDebug(tag, "dismiss dialog error: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Left empty so the back key never closes the dialog; the user has to use one of its buttons.
     */
    @Override
    public final void onBackPressed() {
    }

    private boolean soundOn = true;

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        Logger.logDebug(this.getClass().getSimpleName(), "onWindowFocusChanged:失去焦点 " + hasFocus);
        Logger.logDebug(this.getClass().getSimpleName(), "onWindowFocusChanged: isTasking " + isTasking);
        Logger.logDebug(this.getClass().getSimpleName(), "onWindowFocusChanged: isTaskingClick " + taskingClick);

        // This first pass handles the countdown. Any focus loss pauses it. On regaining focus, a
        // paused timer resumes only while no task is in progress; otherwise it stays paused.
        if (!hasFocus) {
            pauseTask();
        } else {
            if (!isTasking) {
                if (timer != null && timer.paused) {
                    timer.start();
                }
            } else {
                pauseTask();
            }
        }

        if (hasFocus) {
            startCtaAnimation();
        }

        // After the reward, only the timer and animation steps above still run.
        if (rewarded) {
            return;
        }

        // Only a focus loss that follows a CTA tap starts timing the absence. The time is recorded
        // here so the return can measure it.
        if (this.hasFocus && !hasFocus && taskingClick) {
            Logger.logDebug(this.getClass().getSimpleName(), "onWindowFocusChanged:开始任务失去焦点 " + hasFocus);

            this.hasFocus = false;
            this.isTasking = true;
            lastFocusLostTime = System.currentTimeMillis();

            //暂停任务
            pauseTask();
            stopCtaAnimation();

        } else if (!this.hasFocus && hasFocus && taskingClick) {

            Logger.logDebug(this.getClass().getSimpleName(), "onWindowFocusChanged:开始任务得到焦点 " + hasFocus);

            this.hasFocus = true;

            // Worked example: focus lost at 10000 ms and regained at 14700 ms gives 4700 / 1000 =
            // 4 seconds. With remainingSeconds 15, the task continues with 11 left. An absence of
            // 15200 ms gives 15, which meets 15 and completes the task.
            if (lastFocusLostTime > 0) {

                // 按整秒计算
                elapsedSeconds = (System.currentTimeMillis() - lastFocusLostTime) / 1000L;

                Logger.logDebug("RewardTaskDialog", "焦点失去到重新获取的时间差: " + elapsedSeconds + "秒");

                // Reaching the required time marks the reward, switches the texts and icons to the
                // finished state, shows the return button, and calls finishListener if one is set.
                if (elapsedSeconds >= remainingSeconds) {

                    // 控制完成任务的显示
                    rewarded = true;

                    /*玩整个任务，剩余时间显示已发放奖励*/
                    topTipTime.setText("已发放奖励");
                    taskTitle.setText(context.getResources().getString(R.string.nm_reward_video_task_title_finish));
                    ctaButton.setText(context.getResources().getString(R.string.nm_reward_video_task_cta_finish));
                    taskFinishIcon.setVisibility(View.VISIBLE);
                    taskNoIcon.setVisibility(View.GONE);
                    bottomReturnButton.setVisibility(View.VISIBLE);
                    SpannableString spannableString = SpannableUtils.highlight("恭喜您成功获得奖励", "成功获得奖励");
                    topMiddleTime.setText(spannableString);

                    if (finishListener!=null)
                    {
                        finishListener.onFinish();
                    }

                } else {
                    // 计算新的剩余时间
                    remainingSeconds = (int) (remainingSeconds - elapsedSeconds);

                    // Clearing taskingClick means the user must tap the CTA again before another
                    // absence counts. The CTA text is still set to the finish label on this
                    // branch.
                    taskingClick = false;
                    // 更新倒计时显示
                    String topTipStr = String.format(context.getResources().getString(R.string.nm_reward_video_tasking_tip), remainingSeconds);
                    String topMiddleTipStr = String.format(context.getResources().getString(R.string.nm_reward_video_tasking_tip_one), remainingSeconds);

                    SpannableString spannableString = SpannableUtils.highlight(topMiddleTipStr, String.valueOf(remainingSeconds));
                    topMiddleTime.setText(spannableString);
                    topTipTime.setText(topTipStr);
                    ctaButton.setText(context.getResources().getString(R.string.nm_reward_video_task_cta_finish));

                }
            }
        }

    }

    /**
     * Pauses only a running timer, and stops the pulse together with it.
     */
    private void pauseTask() {
        if (timer != null && timer.running) {
            timer.pause();
            stopCtaAnimation();
        }
    }


    /**
     * 取消激励倒计时
     */
    public void releaseTimer() {
        // Resetting and dropping the reference means the countdown can run again only with a newly
        // assigned timer.
        if (timer != null) {
            timer.reset();
            timer = null;
        }
    }

    public interface TaskClickListener {
        void onClickEvent(String clickScene, Point downPoint, Point upPoint, Bundle extras, View view, boolean isViewGroup);
    }

    public interface TaskFinishListener {
        void onFinish();
    }

    /**
     * Turns a down/up touch pair into one click callback that carries positions and timestamps.
     * Coordinates are relative to touchedView when one is given, and raw screen values otherwise.
     */
    public final class TouchHandler implements View.OnTouchListener {
        private int downX;
        private int downY;
        private long downTime;
        private TaskClickListener clickListener;
        private String clickScene;

        private View touchedView;

        private int rawDownX;
        private int rawDownY;

        public TouchHandler(RewardTaskDialog.TaskClickListener clickListener, View touchView) {
            this.clickListener = clickListener;
            touchedView = touchView;
            this.clickScene = "default_click_scene";
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downTime = System.currentTimeMillis();

                    int[] location = new int[2];
                    if (touchedView != null) {
                        touchedView.getLocationOnScreen(location);
                        // 转换为相对于目标视图的坐标
                        downX = (int) event.getRawX() - location[0];
                        downY = (int) event.getRawY() - location[1];
                    } else {
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                    }

                    rawDownX = (int) event.getRawX();
                    rawDownY = (int) event.getRawY();

                    // Consuming the down event keeps the rest of the gesture, including the up,
                    // coming to this handler, and the view's own click handling does not run.
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    long upTime = System.currentTimeMillis();
                    int upX, upY;

                    if (touchedView != null) {
                        int[] location = new int[2];
                        touchedView.getLocationOnScreen(location);
                        // 转换为相对于目标视图的坐标
                        upX = (int) event.getRawX() - location[0];
                        upY = (int) event.getRawY() - location[1];
                    } else {
                        upX = (int) event.getRawX();
                        upY = (int) event.getRawY();
                    }

                    int rawUpX = (int) event.getRawX();
                    int rawUpY = (int) event.getRawY();

                    // The extras repeat both points, add the raw positions and both times, and
                    // record the id of the view that got the touch before v is replaced.
                    Point downPoint = new Point(downX, downY);
                    Point upPoint = new Point(upX, upY);
                    Bundle extras = new Bundle();
                    extras.putLong("downTime", downTime);
                    extras.putLong("upTime", upTime);
                    extras.putInt("downX", downX);
                    extras.putInt("downY", downY);
                    extras.putInt("upX", upX);
                    extras.putInt("upY", upY);
                    extras.putInt("rawDownX", rawDownX);
                    extras.putInt("rawDownY", rawDownY);
                    extras.putInt("rawUpX", rawUpX);
                    extras.putInt("rawUpY", rawUpY);
                    extras.putString("touchType", "touch_click");
                    extras.putInt("id", v.getId());

                    // Taken from the touched view before v is swapped for touchedView, so the
                    // TextView CTA reports false even though rootView is passed on.
                    boolean isViewGroup = v instanceof ViewGroup;
                    if (touchedView != null) {
                        v = touchedView;
                    }

                    if (this.clickListener != null) {
                        this.clickListener.onClickEvent(clickScene, downPoint, upPoint, extras, v, isViewGroup);
                    }

                    return true;
                }
            }
            // Other actions, such as moves, are not consumed.
            return false;
        }
    }

    /**
     * Reads template.background.normal from a JSON string. A missing key at any level, unparsable
     * input, or any other exception returns the default blue.
     */
    public static String parseThemeColor(String jsonString) {
        String defaultColor = "#409EFF"; // 默认蓝色

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // 检查 JSON 数据中是否包含 template、background 和 normal
            if (jsonObject.has("template")) {
                JSONObject templateObject = jsonObject.getJSONObject("template");
                if (templateObject.has("background")) {
                    JSONObject backgroundObject = templateObject.getJSONObject("background");
                    if (backgroundObject.has("normal")) {
                        return backgroundObject.getString("normal");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultColor;
    }
}
