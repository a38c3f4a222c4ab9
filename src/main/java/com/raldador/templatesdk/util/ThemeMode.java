/*
 * Theme mode constants stored in ThemeManager.mode and compared by ThemeColor.
 */
package com.raldador.templatesdk.util;

import com.raldador.templatesdk.ad.api.RenderSDK;

public final class ThemeMode {
    public static final int LIGHT = 1;
    public static final int DARK = 2;
    public static final int SYSTEM = 3;

    /**
     * Maps a RenderSDK theme code to a mode; any code other than the dark and system codes becomes
     * LIGHT.
     */
    public static int fromCode(int code) {
        switch (code) {
            case RenderSDK.RENDER_THEME_DARK:
                return DARK;
            case RenderSDK.RENDER_THEME_SYSTEM:
                return SYSTEM;
            default:
                return LIGHT;
        }
    }
}
