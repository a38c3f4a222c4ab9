/*
 * Base for actions read from a JSON object. It supplies the target name and checks that the target
 * is present and non-empty.
 */
package com.seldenix.ssp.ad.action;

import org.json.JSONObject;

/**
 * 所有行为基类
 *
 */
public abstract class BaseAction implements Action
{
    final JSONObject conf;

    public BaseAction(JSONObject conf)
    {
        this.conf = conf;
    }

    @Override
    public String getTarget()
    {
        // Returns an empty string when there is no "target", so validate fails for such entries.
        return conf.optString("target", "");
    }

    @Override
    public boolean validate()
    {
        return conf != null && !getTarget().isEmpty();
    }
}
