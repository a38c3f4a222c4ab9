/*
 * Wraps one component's JSON. It validates only when the JSON is present, and it lists the type
 * and id as the component's identifying values.
 */
package com.raldador.templatesdk.re.core;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw JSON of one template component; the renderers' configs read their keys from it.
 */
public class ComponentConfig implements Validatable {
    public final JSONObject json;

    public ComponentConfig(JSONObject json) {
        this.json = json;
    }

    @Override
    public boolean validate() {
        return json != null;
    }

    /**
     * The values that identify this component: its type and id. Subclasses append their own.
     */
    public List<Object> toValues() {
        List<Object> values = new ArrayList<>();
        // optString gives an empty string for a missing key, so the list always holds two entries.
        // It needs a non-null json, which is what validate checks.
        values.add(json.optString("type"));
        values.add(json.optString("id"));
        return values;
    }
}
