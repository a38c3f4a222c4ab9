/*
 * Reads the Flyme OAID from a vendor ContentProvider. VendorIds.queryValue runs the query, and
 * VendorIds.answer turns its result or exception into a single callback.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

/**
 * Meizu: asks the Flyme ContentProvider com.meizu.flyme.openidsdk for "oaid".
 */
public final class MeizuOaidProvider implements OaidProvider {

    final Context context;

    public MeizuOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        // Checks that the provider authority resolves, not that a package is installed.
        return VendorIds.hasProvider(context, "com.meizu.flyme.openidsdk");
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        // "oaid" is sent as the selection argument, and the result is the value column of the
        // first row.
        VendorIds.answer(callback, () -> VendorIds.queryValue(context,
                "content://com.meizu.flyme.openidsdk/", new String[]{"oaid"}));
    }
}
