package com.seldenix.ssp.ad.oaid;

import android.content.Context;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.a;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.b;

/**
 * Oppo (ColorOS): its ID service has no local binder interface here, so it is reported as present
 * when
 * its package is installed, and the lookup answers with an error.
 */
public final class OppoFallbackOaidProvider implements b {

    final Context context;

    public OppoFallbackOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean a() {
        return VendorIds.installed(context, "com.coloros.mcs");
    }

    @Override
    public final void a(a callback) {
        VendorIds.unreachable(callback, "Oppo (ColorOS)");
    }
}
