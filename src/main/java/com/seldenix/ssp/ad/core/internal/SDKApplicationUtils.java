/*
 * Holds process-wide weak references to the application and to a context in a singleton. It hands
 * out a context by falling back from the stored context to the stored application, and then to
 * reflection on the framework's ActivityThread. The same reflection finds the foreground activity.
 * Once an application is stored, it can also register lifecycle callbacks that time how long each
 * activity stays resumed. setContext also fills the application, so calling it early gives
 * getContext and registerApplicationCycle something to use.
 */
package com.seldenix.ssp.ad.core.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SDKApplicationUtils {

  /**
   * Called on each activity pause with the milliseconds that activity was active.
   */
  public interface AppLifecycleCallbacks {
    void onActivityActiveTimeInterval(long ms);
  }

  // 单例
  private final static SDKApplicationUtils instance = new SDKApplicationUtils();

  private SDKApplicationUtils() {
  }

  public static SDKApplicationUtils getInstance() {
    return instance;
  }

  // application 与上下文的弱引用
  private WeakReference<Application> applicationWeakReference;
  /**
   * Both references are weak, so get() can return null after collection, and getContext treats
   * that as absent.
   */
  private WeakReference<Context> mContextWeakReference;

  // 设置application
  public void setApplication(Application application) {
    // The old reference is cleared before being replaced; a null argument stores a reference whose
    // get() is null.
    if (applicationWeakReference == null) {
      applicationWeakReference = new WeakReference<>(application);
    } else {
      applicationWeakReference.clear();
      applicationWeakReference = new WeakReference<>(application);
    }
  }

  // 取出application
  public Application getApplication() {
    if (applicationWeakReference == null) {
      return null;
    } else {
      return applicationWeakReference.get();
    }
  }

  // 获取全局的上下文
  public Context getContext() {
    // The order is stored context, then the stored application's context, then the reflected
    // initial application, then the current activity.
    if (mContextWeakReference != null && mContextWeakReference.get() != null) {
      return mContextWeakReference.get();
    }
    if (applicationWeakReference != null && applicationWeakReference.get() != null) {
      return applicationWeakReference.get().getApplicationContext();
    }
    // Both reflection helpers print the exception and return null on any failure, such as an
    // inaccessible hidden field.
    Context context = doGetApplicationContext();
    if (context == null) {
      return getCurrentActivity();
    }
    return context;
  }

  public void setContext(Context context){
    if (mContextWeakReference==null) {
      mContextWeakReference = new WeakReference<>(context);
    }else {
      mContextWeakReference.clear();
      mContextWeakReference = new WeakReference<>(context);
    }

    // The application behind the context, an Activity's too, becomes the stored application.
    if(context != null && context.getApplicationContext() instanceof Application){
      setApplication((Application) context.getApplicationContext());
    }
  }

  // 获取当前activity
  public static Activity getCurrentActivity() {
    try {
      // Returns the activity of the first record whose paused flag is false. The map's iteration
      // order decides which one wins when several are unpaused, and null means none was found or
      // reflection failed.
      Class activityThreadClass = Class.forName("android.app.ActivityThread");
      Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
      Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
      activitiesField.setAccessible(true);

      Map activities = (Map) activitiesField.get(activityThread);
      for (Object activityRecord : activities.values()) {
        Class activityRecordClass = activityRecord.getClass();
        Field pausedField = activityRecordClass.getDeclaredField("paused");
        pausedField.setAccessible(true);
        if (!pausedField.getBoolean(activityRecord)) {
          Field activityField = activityRecordClass.getDeclaredField("activity");
          activityField.setAccessible(true);
          return (Activity) activityField.get(activityRecord);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  // 获取全局上下文
  private static Context doGetApplicationContext() {
    try {
      Class activityThreadClass = Class.forName("android.app.ActivityThread");
      Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
      Field mInitialApplicationField = activityThreadClass.getDeclaredField("mInitialApplication");
      mInitialApplicationField.setAccessible(true);
      Application mInitialApplication = (Application) mInitialApplicationField.get(activityThread);
      // A process whose initial application is not yet set returns null, which lets getContext
      // fall through to the current activity.
      if (mInitialApplication == null) {
        return null;
      }
      return mInitialApplication.getApplicationContext();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  public static boolean isLandscape(Activity activity) {
    boolean isLandscape = false;
    // Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientations return false.
    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      isLandscape = true;
    }
    return isLandscape;
  }

  /**
   * eTimeCost totals every measured interval. eTime is the baseline for pauses that have no
   * recorded resume, and it starts when the singleton is created.
   */
  private long eTimeCost = 0;
  private long eTime = elapsedRealtimeMS();

  public static long elapsedRealtimeMS() {
    // elapsedRealtimeNanos counts from boot, including deep sleep, and ignores wall-clock changes;
    // 5,250,000,000 ns becomes 5250 ms.
    return SystemClock.elapsedRealtimeNanos() / 1000000L;
  }

  /**
   * Maps an activity's hashCode to its last resume time in milliseconds; the entry is removed on
   * pause.
   */
  private final Map<Integer, Long> actTimers = new HashMap<>();

  public void registerApplicationCycle(final AppLifecycleCallbacks callback) {
    if (callback == null ) {
      return;
    }
    // Without a stored application nothing is registered, and the callback never fires.
    if (getApplication() == null) {
      return;
    }
    // Each call registers a new listener, so registering twice reports every pause twice.
    getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
      }

      @Override
      public void onActivityResumed(Activity activity) {

        // A repeated resume overwrites the start time for the same activity.
        actTimers.put(activity.hashCode(), elapsedRealtimeMS());

      }

      @Override
      public void onActivityPaused(Activity activity) {
        int id = activity.hashCode();
        long interval;
        Long startTime = actTimers.get(id);
        // Resumed at 10,000 ms and paused at 12,500 ms gives an interval of 2500. With no recorded
        // resume, the interval runs from eTime and eTime moves to the current time.
        if (startTime == null) {
          interval = (elapsedRealtimeMS() - eTime);
          eTimeCost += interval;
          eTime = elapsedRealtimeMS();
        } else {
          interval = (elapsedRealtimeMS() - startTime);
          eTimeCost += interval;
          actTimers.remove(id);
        }
        // The callback runs on every pause, including the fallback case.
        callback.onActivityActiveTimeInterval(interval);
      }

      @Override
      public void onActivityStopped(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }
    });
  }
}
