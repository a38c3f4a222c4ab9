package com.hihonor.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the Honor ads-identifier SDK class (com.hihonor.mcs:ads-identifier, hosted only on
 * Honor's own repository): the identifier service is never available here. Only the members
 * HonorOaidProvider calls.
 */
public class AdvertisingIdClient {

    public static boolean isAdvertisingIdAvailable(Context context) {
        return false;
    }

    /**
     * Always throws here; the real SDK instead queries the device's identifier service.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Honor advertising id service is not available");
    }

    public static final class Info {
        public String id;
        public boolean isLimit;
    }
}
