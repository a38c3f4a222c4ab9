/*
 * Keeps one process-wide lookup from request id to ad, plus a second map of strong references for
 * ads whose full-screen screen is about to start. The weak map never keeps an ad alive, because
 * the app owns it. An ad registers in its constructor. holdUntilTaken is called just before its
 * screen starts, and take then removes that strong hold and falls back to the weak map. Both maps
 * are concurrent, and a null id is ignored by every method.
 */
package com.seldenix.ssp.ad.core.impl;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ads that are alive, by request id, so that the SDK's own screens can find the ad that
 * started them. Ads are held weakly: the app owns them. An ad that starts its own screen is held
 * until that screen takes it, so it shows whatever the app keeps.
 */
public final class AdRegistry {
    private static final AdRegistry instance = new AdRegistry();
    private final Map<String, WeakReference<BaseAdImpl>> ads = new ConcurrentHashMap<>();
    private final Map<String, BaseAdImpl> starting = new ConcurrentHashMap<>();

    private AdRegistry() {
    }

    public static AdRegistry getInstance() {
        return instance;
    }

    void register(String uuid, BaseAdImpl ad) {
        if (uuid != null) {
            // A second register with the same id replaces the earlier entry.
            ads.put(uuid, new WeakReference<>(ad));
        }
    }

    void holdUntilTaken(String uuid, BaseAdImpl ad) {
        if (uuid != null) {
            starting.put(uuid, ad);
        }
    }

    /** The ad whose screen is starting, which is then no longer held here. */
    BaseAdImpl take(String uuid) {
        BaseAdImpl ad = uuid == null ? null : starting.remove(uuid);
        return ad != null ? ad : getAd(uuid);
    }

    public BaseAdImpl getAd(String uuid) {
        WeakReference<BaseAdImpl> ref = uuid == null ? null : ads.get(uuid);
        // Null both when the id was never registered and when the ad has already been collected.
        return ref == null ? null : ref.get();
    }
}
