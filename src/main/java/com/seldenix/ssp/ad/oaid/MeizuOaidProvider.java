package com.seldenix.ssp.ad.oaid;

import android.content.Context;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.a;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.b;

/**
 * Meizu: asks the Flyme ContentProvider com.meizu.flyme.openidsdk for "oaid".
 */
public final class MeizuOaidProvider implements b {

    final Context context;

    public MeizuOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean a() {
        return VendorIds.hasProvider(context, "com.meizu.flyme.openidsdk");
    }

    @Override
    public final void a(a callback) {
        VendorIds.answer(callback, () -> VendorIds.queryValue(context,
                "content://com.meizu.flyme.openidsdk/", new String[]{"oaid"}));
    }
}
