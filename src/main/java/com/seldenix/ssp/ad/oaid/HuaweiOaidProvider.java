/*
 * Supplies the OAID on Huawei devices from a system setting through VendorIds.answer. answer turns
 * a thrown exception into onOAIDGetError and a returned string into onOAIDGetComplete.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.YTOAIDException;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

/**
 * Huawei: present when HMS Core is installed. The HMS identifier SDK is not part of this project,
 * so the id is read from the global setting "pps_oaid" that the system keeps; without it the
 * lookup answers with an error.
 */
public final class HuaweiOaidProvider implements OaidProvider {

    final Context context;

    public HuaweiOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        // Any one of the three HMS packages is enough, because installed stops at the first
        // package it finds.
        return VendorIds.installed(context, "com.huawei.hwid", "com.huawei.hwid.tv", "com.huawei.hms");
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        VendorIds.answer(callback, () -> {
            // Settings.Global.getString returns null when the key is absent.
            String oaid = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
            // An empty string counts as missing too, so this provider never reports an empty id as
            // a success.
            if (TextUtils.isEmpty(oaid)) {
                throw new YTOAIDException("Huawei OAID service is not reachable");
            }
            return oaid;
        });
    }
}
