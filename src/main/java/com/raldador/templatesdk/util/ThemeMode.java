package com.raldador.templatesdk.util;

/**
 * Plain int constants; ThemeManager.mode holds one of them.
 */
public final class ThemeMode {
    public static final int LIGHT = 1;
    public static final int DARK = 2;
    public static final int SYSTEM = 3;

    private static final int[] VALUES = new int[] { LIGHT, DARK, SYSTEM };

    public static int fromCode(int code) {
        switch (code) {
            case 1:
                return DARK;
            case 2:
                return SYSTEM;
            default:
                return LIGHT;
        }
    }
}
