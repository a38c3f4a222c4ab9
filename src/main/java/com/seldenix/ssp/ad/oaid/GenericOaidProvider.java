/*
 * Reads the Coolpad open id as the OAID. DeviceChecks decides support, and getOaid binds the
 * Coolpad device-id service by naming its component, then passes the host package name to
 * getOpenId.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;
import android.content.Intent;

import com.seldenix.ssp.ad.deviceid.IDeviceIdManager;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.DeviceChecks;

/**
 * Coolpad (chosen by DeviceChecks.hasCoolpadIdService): binds the device-id service of
 * com.coolpad.deviceidsupport and reads the open id through {@link IDeviceIdManager}.
 */
public final class GenericOaidProvider implements OaidProvider {

    final Context context;

    public GenericOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        return DeviceChecks.hasCoolpadIdService(context);
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        Intent intent = new Intent();
        // Naming both the package and the class targets exactly one component, so no intent filter
        // has to match.
        intent.setClassName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService");
        // The host app's package name is sent with the request. The context is read inside the
        // lambda, when the service connects.
        VendorIds.bind(context, intent, callback,
                binder -> IDeviceIdManager.Stub.asInterface(binder).getOpenId(context.getPackageName()));
    }
}
