/*
 * Marks a device as Samsung when com.samsung.android.deviceidservice is installed. The OAID itself
 * is never read, and every lookup ends in an error.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

/**
 * Samsung: its ID service has no local binder interface here, so it is reported as present when
 * its package is installed, and the lookup answers with an error.
 */
public final class SamsungOaidProvider implements OaidProvider {

    final Context context;

    public SamsungOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        return VendorIds.installed(context, "com.samsung.android.deviceidservice");
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        // Answers synchronously with an error that names Samsung. No service is contacted.
        VendorIds.unreachable(callback, "Samsung");
    }
}
