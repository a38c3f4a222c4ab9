/*
 * Relays the system package-added broadcast as the app-local SA_TARGET_YT_PACKAGE_ADDED broadcast,
 * and ignores intents that have no data URI or any other action.
 */
package com.seldenix.ssp.ad.core.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldenix.ssp.ad.utils.Logger;

public final class PackageInstallReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            Logger.logDebug("AppInstallReceiver", "发送覆盖安装完成广播");
            // The relayed intent carries only its action; the package URI is not forwarded.
            context.sendBroadcast(new Intent("SA_TARGET_YT_PACKAGE_ADDED"));
        }
    }
}
