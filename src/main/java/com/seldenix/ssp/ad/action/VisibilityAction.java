/*
 * Shows or hides a view. The state is read on the calling thread and applied on the main thread.
 * Only a config value of exactly 1 shows the view.
 */
package com.seldenix.ssp.ad.action;

import android.view.View;

import com.raldador.templatesdk.ad.impl.MainThreadRunner;

import org.json.JSONObject;

/**
 * 控制视图可见性
 *
 */
public class VisibilityAction extends BaseAction
{
    public VisibilityAction(JSONObject conf)
    {
        super(conf);
    }

    @Override
    public final void apply(View view)
    {
        boolean visible = isVisible();
        // Hiding uses INVISIBLE, not GONE, so the view keeps its space in the layout.
        MainThreadRunner.getInstance().runOnMainThread(() -> view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE));
    }

    protected boolean isVisible()
    {
        return conf.optInt("value", 0) == 1;
    }

    @Override
    public String toString()
    {
        return "VisibilityAction{" +
                "conf:" + conf +
                "}";
    }
}
