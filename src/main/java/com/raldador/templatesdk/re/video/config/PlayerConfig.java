/*
 * Holds one process-wide player switch. It is static, so a single value applies to every player,
 * and a caller sets it through the setter.
 */
package com.raldador.templatesdk.re.video.config;

/**
 * Player settings made once, before any video plays.
 */
public final class PlayerConfig {
    /**
     * Starts false and stays false until setUseDefaultNetworkEventProducer is called.
     */
    private static boolean useDefaultNetworkEventProducer = false;

    /**
     * Whether the player watches the network state; RenderSDK turns it off.
     */
    public static void setUseDefaultNetworkEventProducer(boolean use) {
        useDefaultNetworkEventProducer = use;
    }
}
