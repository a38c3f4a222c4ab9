/*
 * Gets the OAID from the Mobile Security Alliance service. It binds the service with an explicit
 * intent that carries the caller's package, then reads getOaid from the MsaIdService binder inside
 * VendorIds.bind.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;
import android.content.Intent;

import com.seldenix.ssp.ad.msaid.MsaIdService;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

/**
 * Mobile Security Alliance service (com.mdid.msa): binds it and reads the OAID through {@link
 * MsaIdService}.
 */
public final class MobileSecurityAllianceProvider implements OaidProvider {

    final Context context;

    public MobileSecurityAllianceProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        // Support means only that the com.mdid.msa package is installed.
        return VendorIds.installed(context, "com.mdid.msa");
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        Intent intent = new Intent("com.bun.msa.action.bindto.service");
        intent.setPackage("com.mdid.msa");
        // With a null context this extra is null. The bindService call in VendorIds.bind then
        // throws inside its try, and the callback receives that exception as a YTOAIDException.
        intent.putExtra("com.bun.msa.param.pkgname", context == null ? null : context.getPackageName());
        VendorIds.bind(context, intent, callback, binder -> MsaIdService.Stub.asInterface(binder).getOaid());
    }
}
