/*
 * Holds the int error codes sent to load listeners for a no-fill answer, a server-side block and a
 * failed material load. Listeners compare them by value, so renumbering one changes what apps
 * receive.
 */
package com.seldenix.ssp.ad.core.impl;

/**
 * Error codes that the load listeners receive beside the 4097-4099 checks.
 */
public final class SDKConstants {
    /** 服务端无广告返回 */
    public static final int ERROR_REQUEST_NOT_FILL = 4100;
    /** 服务端配置不允许投放 */
    public static final int ERROR_CONFIG_REMOTE_CONFIG = 4101;
    /** 素材加载失败 */
    public static final int ERROR_LOAD_MATERIAL = 8198;

    private SDKConstants() {
    }
}
