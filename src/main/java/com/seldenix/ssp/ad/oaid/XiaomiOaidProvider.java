package com.seldenix.ssp.ad.oaid;

import android.content.Context;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.a;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.b;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.c;

/**
 * Xiaomi: the framework class com.android.id.impl.IdProviderImpl, called by reflection.
 */
public final class XiaomiOaidProvider implements b {

    final Context context;

    public XiaomiOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean a() {
        try {
            Class.forName("com.android.id.impl.IdProviderImpl");
            return context != null;
        } catch (Exception e) {
            c.a(e);
            return false;
        }
    }

    @Override
    public final void a(a callback) {
        VendorIds.answer(callback, () -> {
            Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            Object impl = clazz.getDeclaredConstructor().newInstance();
            return (String) clazz.getMethod("getOAID", Context.class).invoke(impl, context);
        });
    }
}
