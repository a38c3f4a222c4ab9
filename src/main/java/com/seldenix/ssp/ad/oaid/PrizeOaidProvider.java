/*
 * Reads the OAID on Prize devices from methods that exist only on their KeyguardManager. Both the
 * support check and the lookup go through reflection, and a missing method counts as failure.
 */
package com.seldenix.ssp.ad.oaid;

import android.app.KeyguardManager;
import android.content.Context;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidLog;

/**
 * Prize: the vendor methods isSupported() and obtainOaid() of KeyguardManager, called by
 * reflection.
 */
public final class PrizeOaidProvider implements OaidProvider {

    final Context context;

    public PrizeOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        try {
            Object keyguard = context.getSystemService(Context.KEYGUARD_SERVICE);
            // On other builds getMethod throws NoSuchMethodException, which lands in the catch and
            // gives false. A null result would throw while unboxing, and that also ends in false.
            return (Boolean) KeyguardManager.class.getMethod("isSupported").invoke(keyguard);
        } catch (Exception e) {
            OaidLog.log(e);
            return false;
        }
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        VendorIds.answer(callback, () -> {
            Object keyguard = context.getSystemService(Context.KEYGUARD_SERVICE);
            // A reflection failure, or an exception thrown by the vendor method and wrapped in
            // InvocationTargetException, reaches answer and becomes onOAIDGetError.
            return (String) KeyguardManager.class.getMethod("obtainOaid").invoke(keyguard);
        });
    }
}
