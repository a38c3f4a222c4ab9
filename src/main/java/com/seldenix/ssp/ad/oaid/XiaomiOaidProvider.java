/*
 * Gets the OAID on Xiaomi systems by creating the framework class through reflection and calling
 * its getOAID(Context). VendorIds.answer turns any reflection failure into the error callback.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidLog;

/**
 * Xiaomi: the framework class com.android.id.impl.IdProviderImpl, called by reflection.
 */
public final class XiaomiOaidProvider implements OaidProvider {

    final Context context;

    public XiaomiOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        try {
            // Loading the class is the support test. On other systems ClassNotFoundException is
            // caught and gives false.
            Class.forName("com.android.id.impl.IdProviderImpl");
            // Support also requires a context, because getOaid passes it to getOAID.
            return context != null;
        } catch (Exception e) {
            OaidLog.log(e);
            return false;
        }
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        VendorIds.answer(callback, () -> {
            Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            // A new instance is made for each lookup through the no-argument constructor. A
            // missing or inaccessible constructor ends in onOAIDGetError.
            Object impl = clazz.getDeclaredConstructor().newInstance();
            return (String) clazz.getMethod("getOAID", Context.class).invoke(impl, context);
        });
    }
}
