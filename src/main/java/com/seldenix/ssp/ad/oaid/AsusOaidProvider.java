/*
 * Answers OAID lookups on Asus devices by handing a package-scoped bind intent to VendorIds.bind.
 * VendorIds.bind connects to the service, runs the lambda on the binder it receives and reports
 * the result once.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;
import android.content.Intent;

import com.seldenix.ssp.ad.identity.DidInterface;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

/**
 * Asus: binds the SupplementaryDID service and reads the OAID through {@link DidInterface}.
 */
public final class AsusOaidProvider implements OaidProvider {

    final Context context;

    public AsusOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        // Only checks that the service package is installed. Whether the service accepts a bind is
        // found out in getOaid.
        return VendorIds.installed(context, "com.asus.msa.SupplementaryDID");
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        intent.setPackage("com.asus.msa.SupplementaryDID");
        // setPackage makes the intent explicit, which bindService requires on Android 5 and later.
        VendorIds.bind(context, intent, callback, binder -> DidInterface.Stub.asInterface(binder).getOaid());
    }
}
