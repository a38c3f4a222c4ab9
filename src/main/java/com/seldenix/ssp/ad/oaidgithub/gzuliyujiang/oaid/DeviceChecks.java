/*
 * Helpers that vendor providers use to decide support: a reflective read of
 * android.os.SystemProperties and a package check for the Coolpad service. Both catch their own
 * failures and fall back to a default answer.
 */
package com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid;

import android.content.Context;

/**
 * Device checks of the OAID lookup.
 */
public final class DeviceChecks {
    /**
     * Reads a system property through android.os.SystemProperties by reflection; def when the
     * property is absent or cannot be read.
     */
    public static String systemProperty(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // get is static, so invoke takes null as its target. def is passed along, so the
            // platform itself returns it for a missing key.
            String value = (String) clazz.getMethod("get", String.class, String.class).invoke(null, key, def);
            // A null from the reflective call is still replaced by def.
            return value == null ? def : value;
        } catch (Exception e) {
            OaidLog.log(e);
            return def;
        }
    }

    /**
     * True when the package com.coolpad.deviceidsupport is installed (selects GenericOaidProvider).
     */
    public static boolean hasCoolpadIdService(Context context) {
        if (context == null) return false;
        try {
            // The same test as VendorIds.installed, kept here because VendorIds is visible only
            // inside the oaid package.
            context.getPackageManager().getPackageInfo("com.coolpad.deviceidsupport", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
