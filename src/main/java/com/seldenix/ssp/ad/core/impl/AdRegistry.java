package com.seldenix.ssp.ad.core.impl;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ads that are alive, by request id, so that the SDK's own screens can find the ad that
 * started them. Ads are held weakly: the app owns them.
 */
public final class AdRegistry {
    private static final AdRegistry instance = new AdRegistry();
    private final Map<String, WeakReference<BaseAdImpl>> ads = new ConcurrentHashMap<>();

    private AdRegistry() {
    }

    public static AdRegistry getInstance() {
        return instance;
    }

    void register(String uuid, BaseAdImpl ad) {
        if (uuid != null) {
            ads.put(uuid, new WeakReference<>(ad));
        }
    }

    public BaseAdImpl getAd(String uuid) {
        WeakReference<BaseAdImpl> ref = uuid == null ? null : ads.get(uuid);
        return ref == null ? null : ref.get();
    }
}
