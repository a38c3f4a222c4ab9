/*
 * Each constant carries a fixed lowercase scene string that BaseAd sends as the adtype log
 * parameter, so changing a string changes the logged data.
 */
package com.seldenix.ssp.ad.core.base.type;

/**
 * The ad types; the scene names the type in the APM records.
 */
public enum AdType {
    SPLASH("splash"),
    BANNER("banner"),
    NATIVE("native"),
    INTERSTITIAL("interstitial"),
    REWARD("reward"),
    NATIVE_SELF_RENDER("native_self_render"),
    DRAW("draw");

    private final String scene;

    AdType(String scene) {
        this.scene = scene;
    }

    public String getScene() {
        return scene;
    }
}
