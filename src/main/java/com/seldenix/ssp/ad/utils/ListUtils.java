/*
 * Treats a null list the same as an empty one, so callers need a single check.
 */
package com.seldenix.ssp.ad.utils;

import java.util.List;

public final class ListUtils {
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
