/*
 * Recognises 360 OS devices by the com.qiku.id package. getOaid cannot read an id and always
 * reports an error through VendorIds.unreachable.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

/**
 * 360 OS: its ID service has no local binder interface here, so it is reported as present when
 * its package is installed, and the lookup answers with an error.
 */
public final class UiVersionOaidProvider implements OaidProvider {

    final Context context;

    public UiVersionOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        return VendorIds.installed(context, "com.qiku.id");
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        // The error comes back on the calling thread before getOaid returns.
        VendorIds.unreachable(callback, "360 OS");
    }
}
