/*
 * Wraps one dynamically registered broadcast receiver that forwards each received Intent to a
 * ResultConsumer, and offers static helpers that send action-only broadcasts within the app. A
 * caller builds the registrar with its consumer, calls registerActions to start listening and
 * unregister to stop. The registered flag shared by those two methods keeps unregister from
 * touching a receiver that was never registered. Every failure while registering, unregistering or
 * sending is swallowed, so callers get no error signal.
 */
package com.seldenix.ssp.ad.core.services;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.callback.ResultConsumer;

public final class BroadcastRegistrar {
  private boolean registered;
  private BroadcastReceiver receiver;

  public BroadcastRegistrar(ResultConsumer<Intent> consumer) {
    // The anonymous receiver captures the consumer; a null consumer still gives a working
    // receiver, which just drops every intent.
    receiver = new BroadcastReceiver() {
      public final void onReceive(Context context, Intent intent) {
        if (consumer != null) {
          consumer.accept(intent);
        }
      }
    };
  }

  public final void registerActions(String... actions) {
    if (receiver == null || actions.length == 0) {
      return;
    } else {
      var intentFilter = new IntentFilter();
      for (var action : actions) {
        // Actions rejected by ApkNameResolver.areAllNonEmpty are skipped, so for ("a", "", "b")
        // the filter holds two actions; if none survive, nothing is registered and registered
        // stays false.
        if (ApkNameResolver.areAllNonEmpty(action)) {
          intentFilter.addAction(action);
        }
      }
      if (intentFilter.countActions() > 0) {
        try {
          // From API 33 the export flag can be given; from API 34 a receiver of app broadcasts must give it.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SDKApplicationUtils.getInstance().getApplication().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
          } else {
            SDKApplicationUtils.getInstance().getApplication().registerReceiver(receiver, intentFilter);
          }
          // Set only after registerReceiver returns; if getApplication() is null or registration
          // throws, the catch leaves registered false.
          registered = true;
        } catch (Exception ignored) {
        }
      }
    }
  }

  public final void unregister() {
    if (receiver != null && registered) {
      try {
        SDKApplicationUtils.getInstance().getApplication().unregisterReceiver(receiver);
        registered = false;
      } catch (Exception ignored) {
        // The flag is cleared even when unregisterReceiver throws, so a later unregister does
        // nothing instead of retrying.
        registered = false;
      }
    }
  }

  public static void sendBroadcast(String broadcastName) {
    if (!ApkNameResolver.areAllNonEmpty(broadcastName)) {
      return;
    }
    try {
      Intent intent = new Intent(broadcastName);
      Context context = getAvailableContext();
      if (context == null) {
        return;
      }
      context.sendBroadcast(intent);
    } catch (Exception ignored) {
    }
  }

  public static void sendNotificationBroadcast(String broadcastName, int notificationId) {
    if (!ApkNameResolver.areAllNonEmpty(broadcastName)) {
      return;
    }
    try {
      Intent intent = new Intent(broadcastName);
      // The extra key NOTIFICATION_ID matches the one NotificationHelper puts on its click and
      // cancel intents.
      intent.putExtra("NOTIFICATION_ID", notificationId);
      Context context = getAvailableContext();
      if (context == null) {
        return;
      }
      context.sendBroadcast(intent);
    } catch (Exception ignored) {
    }
  }

  /**
   * Prefers the Application and falls back to SDKApplicationUtils.getContext(); returns null when
   * neither is set, and both senders then send nothing.
   */
  private static Context getAvailableContext() {
    SDKApplicationUtils utils = SDKApplicationUtils.getInstance();
    Application app = utils.getApplication();
    if (app != null) return app;
    Context context = utils.getContext();
    if (context != null) return context;

    return null;
  }
}
