/*
 * Shows download progress and completion notifications on a quiet, low-importance channel. It
 * keeps one NotificationCompat.Builder per notification id, so repeated progress updates edit the
 * same notification. The constructor fetches the NotificationManager and, from Android O, creates
 * the channel; ready is true only when that setup got far enough, and every public method returns
 * early otherwise. A download goes through updateProgress calls and then either
 * showCompleteNotification or cancelNotification, and both of those drop the cached builder for
 * that id. Taps and dismissals of a progress notification go to YTSDKDownloadService as service
 * intents carrying the id.
 */
package com.seldenix.ssp.ad.core.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.file.ApkInstaller;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class NotificationHelper {
  private NotificationChannel channel;
  /**
   * Keyed by notification id; getOrCreateBuilder adds entries and completion or cancel removes
   * them, so a reused id gets a fresh builder.
   */
  private Map<Integer, NotificationCompat.Builder> builders = new HashMap<>();
  public NotificationManager notificationManager;
  public boolean ready = false;

  public NotificationHelper() {
    Context context = getAppContext();
    // Without a context, notificationManager and ready keep their defaults, null and false.
    if (context == null) return;

    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      channel = new NotificationChannel("download_channel_id", "Download Channel", NotificationManager.IMPORTANCE_LOW);
      channel.enableLights(false);
      channel.enableVibration(false);
      channel.setSound(null, null);
      // On O and later a missing NotificationManager leaves ready false, because the channel could
      // not be created; below O ready becomes true regardless, and the methods then check the
      // manager themselves.
      if (notificationManager == null) return;
      notificationManager.createNotificationChannel(channel);
    }
    ready = true;
  }

  public final NotificationCompat.Builder getOrCreateBuilder(int notificationId) {
    if (!builders.containsKey(notificationId)) {
      Context context = getAppContext();
      // Returns null without caching when no context is available, and updateProgress then does
      // nothing.
      if (context == null) return null;
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "download_channel_id")
                                           .setSmallIcon(context.getResources().getIdentifier("nmadssp_icon_shuffle_on", "drawable", context.getPackageName()))
                                           .setPriority(NotificationCompat.PRIORITY_MAX)
                                           .setOnlyAlertOnce(true)
                                           .setSound(null)
                                           .setVibrate(null)
                                           .setAutoCancel(false)
                                           .setOngoing(false);

      builders.put(notificationId, builder);
      return builder;
    } else {
      return builders.get(notificationId);
    }
  }

  public final void updateProgress(int notificationId, int progress, int max,
                                   String title, String content) {
    if (!ready || notificationManager == null) return;

    NotificationCompat.Builder builder = getOrCreateBuilder(notificationId);
    if (builder == null) return;

    // A negative progress or max leaves the earlier bar as it was; for progress 40 and max 100 the
    // bar shows 40 percent, determinate.
    if (progress >= 0 && max >= 0){
      builder.setProgress(max, progress, false);
    }

    if (ApkNameResolver.areAllNonEmpty(new String[]{title})) builder.setContentTitle(title);

    if (ApkNameResolver.areAllNonEmpty(content)) builder.setContentText(content);

    Intent clickIntent = new Intent(getAppContext(), YTSDKDownloadService.class);
    clickIntent.setAction("SA_TARGET_YT_NOTIFICATION_CLICK");
    clickIntent.putExtra("NOTIFICATION_ID", notificationId);
    // The notification id doubles as the request code, so each notification gets its own
    // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and the click
    // and cancel intents stay distinct because their actions differ.
    PendingIntent clickPendingIntent = PendingIntent.getService(getAppContext(), notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Intent cancelIntent = new Intent(getAppContext(), YTSDKDownloadService.class);
    cancelIntent.setAction("SA_TARGET_YT_NOTIFICATION_CANCEL");
    cancelIntent.putExtra("NOTIFICATION_ID", notificationId);
    PendingIntent cancelPendingIntent = PendingIntent.getService(getAppContext(), notificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    builder.setPriority(NotificationCompat.PRIORITY_MAX)
           .setContentIntent(clickPendingIntent)
           .setDeleteIntent(cancelPendingIntent);

    notificationManager.notify(notificationId, builder.build());
  }

  public final void showCompleteNotification(int notificationId, File downloadedFile,
                                             String title, String content) {
    if (!ready || notificationManager == null) return;
    // A new builder is used here instead of the cached one, so the finished notification carries
    // no progress bar from earlier updates.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(getAppContext(), "download_channel_id")
                                         .setSmallIcon(getAppContext().getResources()
                                                       .getIdentifier("nmadssp_icon_shuffle_on", "drawable", getAppContext().getPackageName()))
                                         .setPriority(NotificationCompat.PRIORITY_MAX)
                                         .setOnlyAlertOnce(true)
                                         .setSound(null)
                                         .setVibrate(null)
                                         .setAutoCancel(false)
                                         .setOngoing(false);

    if (builder == null) return;
    builder.setContentTitle(title).setContentText(content);

    if (downloadedFile != null) {
      // Without a file the notification gets no content intent, so tapping it launches nothing.
      PendingIntent installIntent = ApkInstaller.getInstance().createInstallPendingIntent(downloadedFile);
      builder.setContentIntent(installIntent);
    }

    Notification notification = builder.build();
    // The flags are changed after build and override setAutoCancel(false) on the builder: the
    // finished notification is not ongoing and is removed when tapped.
    notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    notificationManager.notify(notificationId, notification);

    // Removing the builder after notify means a later updateProgress for the same id starts from a
    // new builder.
    builders.remove(notificationId);
  }

  public final void cancelNotification(int notificationId) {
    if (!ready || notificationManager == null) return;
    notificationManager.cancel(notificationId);
    builders.remove(notificationId);
  }

  /**
   * Uses the same lookup order as BroadcastRegistrar: the Application first, then the stored
   * context, which may also be null.
   */
  public static Context getAppContext() {
    Context context = SDKApplicationUtils.getInstance().getApplication();
    if (context != null)  return context;
    return SDKApplicationUtils.getInstance().getContext();
  }
}
