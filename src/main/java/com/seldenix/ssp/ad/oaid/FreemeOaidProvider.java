package com.seldenix.ssp.ad.oaid;

import android.content.Context;
import android.content.Intent;

import com.seldenix.ssp.ad.ids.IdsSupplier;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.a;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.b;

/**
 * Freeme: binds the msa service of com.android.creator and reads the OAID through {@link
 * IdsSupplier}.
 */
public final class FreemeOaidProvider implements b {

    final Context context;

    public FreemeOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean a() {
        return VendorIds.installed(context, "com.android.creator");
    }

    @Override
    public final void a(a callback) {
        Intent intent = new Intent("android.service.action.msa");
        intent.setPackage("com.android.creator");
        VendorIds.bind(context, intent, callback, binder -> IdsSupplier.Stub.asInterface(binder).getOaid());
    }
}
