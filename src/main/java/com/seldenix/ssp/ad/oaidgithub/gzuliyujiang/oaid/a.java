package com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid;

/**
 * Callback of an OAID lookup: the same two methods as {@link OaidCallback}.
 */
public interface a extends OaidCallback {
}
