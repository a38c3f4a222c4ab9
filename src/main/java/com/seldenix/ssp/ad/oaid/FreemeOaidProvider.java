/*
 * Looks up the OAID on Freeme systems. isSupported checks for the creator package, and getOaid
 * hands an explicit bind intent and an IdsSupplier read to VendorIds.bind.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;
import android.content.Intent;

import com.seldenix.ssp.ad.ids.IdsSupplier;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

/**
 * Freeme: binds the msa service of com.android.creator and reads the OAID through {@link
 * IdsSupplier}.
 */
public final class FreemeOaidProvider implements OaidProvider {

    final Context context;

    public FreemeOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        return VendorIds.installed(context, "com.android.creator");
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        // The action and the package together name the service. If nothing matches, bindService
        // returns false and the callback gets a bind error.
        Intent intent = new Intent("android.service.action.msa");
        intent.setPackage("com.android.creator");
        VendorIds.bind(context, intent, callback, binder -> IdsSupplier.Stub.asInterface(binder).getOaid());
    }
}
