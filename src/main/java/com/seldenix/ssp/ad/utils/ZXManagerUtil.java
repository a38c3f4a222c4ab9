/*
 * Answers the ZX ID hooks with fixed results. Both availability checks return false, and
 * disablePermissionDialog and initZxApi do nothing. fetchZxId calls back on the caller's thread
 * before it returns. A null callback is skipped, so callers may pass null when they only need the
 * call to happen.
 */
package com.seldenix.ssp.ad.utils;

import android.content.Context;

import com.seldenix.ssp.ad.callback.ResultConsumer;

/**
 * Stand-in for the outside ZX ID SDK wrapper: the SDK is not part of this project, so it reports
 * itself as not available and fetchZxId answers once with null. Nothing here throws.
 */
public class ZXManagerUtil {

    public static boolean isZxSdkAvailable() {
        return false;
    }

    public static boolean createZxApi() {
        return false;
    }

    public static void disablePermissionDialog() {
    }

    public static void initZxApi(Context context) {
    }

    public static void fetchZxId(Context context, ResultConsumer<ZXIDEntity> callback) {
        if (callback != null) {
            callback.accept(null);
        }
    }

    /**
     * Holds one ID result in public fields with no checks; toString writes a null string field as
     * null inside the quotes.
     */
    public static class ZXIDEntity {
        public String openid;
        public String value;
        public long expiredTime;

        @Override
        public String toString() {
            return "ZXIDEntity{openid='" + openid + "', value='" + value + "', expiredTime=" + expiredTime + "}";
        }
    }
}
