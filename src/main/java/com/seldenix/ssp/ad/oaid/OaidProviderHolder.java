/*
 * Holds one OaidProvider in a public static field that starts null and that any code may replace.
 */
package com.seldenix.ssp.ad.oaid;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

/**
 * The provider chosen by the first OAID lookup, reused for the rest of the process.
 */
public final class OaidProviderHolder {
    public static OaidProvider provider;
}
