/*
 * Asks Nubia's identity ContentProvider for the OAID through a provider call rather than a query.
 * VendorIds.answer converts the returned Bundle into the callback's answer.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.YTOAIDException;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

/**
 * Nubia (Android 10 and later): calls "getOAID" on the ContentProvider cn.nubia.identity; code 0
 * carries the id, any other code a message.
 */
public final class NubiaOaidProvider implements OaidProvider {

    final Context context;

    public NubiaOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        // Both the Android 10 check and a resolvable authority are required. The version test runs
        // first and skips the package-manager lookup on older systems.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && VendorIds.hasProvider(context, "cn.nubia.identity");
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        VendorIds.answer(callback, () -> {
            Bundle bundle = context.getContentResolver()
                    .call(Uri.parse("content://cn.nubia.identity/identity"), "getOAID", null, null);
            if (bundle == null) {
                throw new YTOAIDException("Nubia OAID service gave no answer");
            }
            // A missing code reads as -1, so a Bundle without a code also counts as an error. For
            // example, code 1 with message "busy" throws with "busy", and a missing message
            // becomes "null" through String.valueOf.
            if (bundle.getInt("code", -1) != 0) {
                throw new YTOAIDException(String.valueOf(bundle.getString("message")));
            }
            // Code 0 returns the id string, which is null if the Bundle lacks it. answer reports
            // that null as a completed lookup.
            return bundle.getString("id");
        });
    }
}
