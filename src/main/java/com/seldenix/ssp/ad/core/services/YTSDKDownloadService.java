/*
 * Handles each start intent on the main thread and then stops itself, keeping no state between
 * starts.
 */
package com.seldenix.ssp.ad.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.seldenix.ssp.ad.utils.Logger;

/**
 * Target of the download notification: a tap (SA_TARGET_YT_NOTIFICATION_CLICK, pause or resume)
 * or a swipe (SA_TARGET_YT_NOTIFICATION_CANCEL) is re-sent as a broadcast with its NOTIFICATION_ID,
 * which the downloading page hears through BroadcastRegistrar.
 */
public class YTSDKDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            Logger.logInfo("YTSDKDownloadService", "通知动作: " + intent.getAction());
            // A missing NOTIFICATION_ID extra is forwarded as -1.
            BroadcastRegistrar.sendNotificationBroadcast(intent.getAction(),
                    intent.getIntExtra("NOTIFICATION_ID", -1));
        }
        // stopSelf(startId) stops the service only if no newer start has arrived. START_NOT_STICKY
        // keeps the system from recreating it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
