/*
 * Reads the Vivo OAID. Support comes from a system property read through DeviceChecks, and the id
 * from a ContentProvider query run inside VendorIds.answer.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.DeviceChecks;

/**
 * Vivo: present when persist.sys.identifierid.supported is 1; asks the ContentProvider
 * com.vivo.vms.IdProvider for the OAID row.
 */
public final class VivoOaidProvider implements OaidProvider {

    final Context context;

    public VivoOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        // The default "0" covers a missing property, so only the exact value "1" enables this
        // provider.
        return context != null && "1".equals(DeviceChecks.systemProperty("persist.sys.identifierid.supported", "0"));
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        // The URI path names the OAID row, and no selection arguments are sent.
        VendorIds.answer(callback, () -> VendorIds.queryValue(context,
                "content://com.vivo.vms.IdProvider/IdentifierId/OAID", null));
    }
}
