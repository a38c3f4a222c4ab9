/*
 * Holds a normal and a dark color string and picks one at resolve time according to the global
 * theme mode.
 */
package com.raldador.templatesdk.util;

import android.content.res.Configuration;
import android.graphics.Color;

import com.raldador.templatesdk.ad.api.RenderSDK;

import org.json.JSONObject;

public final class ThemeColor {

    private final String normalColor;
    private final String darkColor;

    private ThemeColor(String normalColor, String darkColor) {
        this.normalColor = normalColor;
        this.darkColor = darkColor;
    }

    /**
     * A JSON object needs both normal and dark keys; a plain string serves both modes. Anything
     * else, including an object missing a key, gives null.
     */
    public static ThemeColor parse(Object color) {
        if (color instanceof JSONObject) {
            JSONObject jsonColor = (JSONObject) color;
            if (jsonColor.has("normal") && jsonColor.has("dark")) {
                return new ThemeColor(jsonColor.optString("normal"), jsonColor.optString("dark"));
            }
        } else if (color instanceof String){
            return new ThemeColor((String) color, (String) color);
        }
        return null;
    }

    public final int resolveColor() {
        boolean dark = false;
        // In SYSTEM mode the night flag of the application's current configuration decides; DARK
        // forces dark, and LIGHT or any other value uses normal.
        if (ThemeManager.getInstance().mode == ThemeMode.SYSTEM) {
            dark = (RenderSDK.getApplication().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        } else if(ThemeManager.getInstance().mode == ThemeMode.DARK) {
            dark = true;
        }
        if (dark) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            return Color.parseColor(darkColor);
        }
        return Color.parseColor(normalColor);
    }
}
