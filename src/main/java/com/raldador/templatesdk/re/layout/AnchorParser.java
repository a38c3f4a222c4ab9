/*
 * Turns a JSON "anchor" object's x and y into an Anchor, returning null when the object or either
 * number is missing or unreadable.
 */
package com.raldador.templatesdk.re.layout;

import org.json.JSONObject;

public final class AnchorParser {
    public static Anchor parse(JSONObject json) {
        final JSONObject anchorConfig = json.optJSONObject("anchor");
        if (anchorConfig == null) return null;
        try {
            return Anchor.of((float) anchorConfig.getDouble("x"), (float) anchorConfig.getDouble("y"));
        } catch (Exception e) {
            return null;
        }
    }
}
