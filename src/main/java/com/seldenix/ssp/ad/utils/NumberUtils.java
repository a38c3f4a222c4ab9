/*
 * Parses a double, returning 0 for null, blank or unparseable text such as "1.2x"; parse failures
 * also print a stack trace.
 */
package com.seldenix.ssp.ad.utils;

public final class NumberUtils {
    public static double parseDoubleSafe(String value) {
        try {
            if (value == null || "".equals(value.trim())) {
                return 0;
            }

            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
