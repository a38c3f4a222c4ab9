/*
 * Parses a JSON action configuration into three lookup tables of Action objects. Time actions are
 * keyed by integer beginTime, while click and progress actions are keyed by string trigger.
 * Entries are filtered by parseActions, and callers fetch the list for one key through the
 * getters. Each getter returns null when a key has no actions.
 */
package com.seldenix.ssp.ad.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组件的动作行为配置
 *
 */
public final class ActionConfig
{
    /**
     * Public and keyed by beginTime. It is never null, but it is empty when the config has no
     * valid time actions.
     */
    public final Map<Integer, List<Action>> timeActions;

    private final Map<String, List<Action>>  clickActions;
    private final Map<String, List<Action>>  progressActions;

    /**
     * Walks the array under actionsKey and groups valid actions by the value of fieldName. An
     * entry is skipped when it is not an object, when its field is missing, null or of another
     * type, when its type is neither translate nor visibility, or when it fails validate. For
     * example, beginTime given as the string "3" is not an Integer and is dropped. Entries sharing
     * a key are appended in array order.
     */
    private static <T> Map<T, List<Action>> parseActions(JSONObject conf, String actionsKey, String fieldName,
            Class<T> valueType)
    {
        Map<T, List<Action>> items = new HashMap<>();

        JSONArray array = conf.optJSONArray(actionsKey);

        if (array == null || array.length() == 0)
        {
            return items;
        }

        for (int i = 0; i < array.length(); i++)
        {
            // 获取某项行为的配置
            final JSONObject config = array.optJSONObject(i);
            if (config == null) continue;
            if (config.isNull(fieldName))
            {
                continue;
            }
            Object fieldValue = config.opt(fieldName);
            if (fieldValue == null)
            {
                continue;
            }
            if (!valueType.isInstance(fieldValue))
            {
                continue;
            }

            // 按类型创建行为，无效的行为忽略
            final String type = config.optString("type", "");
            Action created = null;
            switch (type)
            {
                case "translate":
                    created = new TranslateAction(config);
                    break;
                case "visibility":
                    created = new VisibilityAction(config);
                    break;
                default:
                    break;
            }
            final Action action = created != null && created.validate() ? created : null;
            if (action == null) continue;

            // A new list is created only on the first action for a key; later actions with the
            // same key are added to it.
            if (items.get(valueType.cast(fieldValue)) == null)
            {
                items.put(valueType.cast(fieldValue), new ArrayList<>());
            }

            items.get(valueType.cast(fieldValue)).add(action);
        }

        return items;
    }

    /**
     * Throws JSONException when conf is not a JSON object. Missing action arrays simply give empty
     * tables.
     */
    public ActionConfig(String conf) throws JSONException
    {
        JSONObject json = new JSONObject(conf);
        timeActions = parseActions(json, "timeActions", "beginTime", Integer.class);
        clickActions = parseActions(json, "clickActions", "trigger", String.class);
        progressActions = parseActions(json, "progressActions", "trigger", String.class);
    }

    public List<Action> getTimeActions(Integer beginTime)
    {
        return timeActions.get(beginTime);
    }

    public List<Action> getClickActions(String trigger)
    {
        return clickActions.get(trigger);
    }

    public List<Action> getProgressActions(String trigger)
    {
        return progressActions.get(trigger);
    }
}
