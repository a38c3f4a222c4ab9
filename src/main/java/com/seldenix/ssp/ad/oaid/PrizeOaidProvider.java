package com.seldenix.ssp.ad.oaid;

import android.app.KeyguardManager;
import android.content.Context;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.a;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.b;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.c;

/**
 * Prize: the vendor methods isSupported() and obtainOaid() of KeyguardManager, called by
 * reflection.
 */
public final class PrizeOaidProvider implements b {

    final Context context;

    public PrizeOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean a() {
        try {
            Object keyguard = context.getSystemService(Context.KEYGUARD_SERVICE);
            return (Boolean) KeyguardManager.class.getMethod("isSupported").invoke(keyguard);
        } catch (Exception e) {
            c.a(e);
            return false;
        }
    }

    @Override
    public final void a(a callback) {
        VendorIds.answer(callback, () -> {
            Object keyguard = context.getSystemService(Context.KEYGUARD_SERVICE);
            return (String) KeyguardManager.class.getMethod("obtainOaid").invoke(keyguard);
        });
    }
}
