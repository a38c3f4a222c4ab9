/*
 * Process-wide holder of the theme mode, created on the first getInstance call; the mode starts as
 * LIGHT.
 */
package com.raldador.templatesdk.util;

public final class ThemeManager {

    private static ThemeManager instance;

    public int mode = ThemeMode.LIGHT;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }
}
