/*
 * Moves a view by JSON-configured offsets. The offsets are read from a "value" object with x and y
 * fields and a duration in milliseconds. createAnimator is shared with FixedTranslateAction.
 */
package com.seldenix.ssp.ad.action;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.raldador.templatesdk.ad.impl.MainThreadRunner;
import com.raldador.templatesdk.re.layout.DpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 控制位移对象
 *
 */
public class TranslateAction extends BaseAction
{
    public TranslateAction(JSONObject conf)
    {
        super(conf);
    }

    @Override
    public void apply(View view)
    {
        // Without a "value" object nothing is animated. Missing x, y or duration default to 0.
        JSONObject value = conf.optJSONObject("value");
        if (value == null)
        {
            return;
        }
        int x = value.optInt("x");
        int y = value.optInt("y");
        // 单位毫秒
        int duration = conf.optInt("duration", 0);

        AnimatorSet set = createAnimator(view, x, y, duration);
        MainThreadRunner.getInstance().runOnMainThread(() -> set.start());
    }

    /**
     * Each non-zero axis becomes an ObjectAnimator on translationX or translationY, after
     * converting dp through DpUtils. The target is absolute, measured from the view's layout
     * position, so applying the same action twice does not move the view further. When both
     * offsets are 0 the set has no animators.
     */
    protected static AnimatorSet createAnimator(View view, int x, int y, long duration)
    {
        // 操作属性集合
        List<Animator> values = new ArrayList<>();

        // 水平移动
        if (x != 0)
        {
            // 属性值，需单位转换
            float translationX = DpUtils.dpToPx(view.getContext(), x);
            values.add(ObjectAnimator.ofFloat(view, "translationX", translationX));
        }

        // 垂直移动
        if (y != 0)
        {
            float translationY = DpUtils.dpToPx(view.getContext(), y);
            values.add(ObjectAnimator.ofFloat(view, "translationY", translationY));
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(values);
        // 时间长度
        set.setDuration(duration);
        return set;
    }

    @Override
    public String toString()
    {
        return "TranslateAction{" +
                "conf:" + conf +
                "}";
    }
}
