/*
 * Lets devices with Google Play services be detected in the provider list. Every getOaid call
 * still fails through VendorIds.unreachable.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

/**
 * Google Play: its ID service has no local binder interface here, so it is reported as present when
 * its package is installed, and the lookup answers with an error.
 */
public final class GooglePlayOaidProvider implements OaidProvider {

    final Context context;

    public GooglePlayOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        return VendorIds.installed(context, "com.google.android.gms");
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        // Answers on the calling thread with an error that names Google Play. No service is bound.
        VendorIds.unreachable(callback, "Google Play");
    }
}
