package com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid;

/**
 * A vendor OAID provider. a() says whether the vendor service is there; a(a) must answer the
 * callback exactly once, with the OAID or with an error.
 */
public interface b {
    boolean a();

    void a(a callback);
}
