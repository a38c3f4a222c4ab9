package com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid;

/**
 * Log line of the OAID lookup; written through {@link OaidLog}.
 */
public final class c {
    public static void a(Object msg) {
        OaidLog.log(msg);
    }
}
