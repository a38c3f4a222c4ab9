/*
 * Creates threads named prefix-0, prefix-1 and so on in the creating thread's group. Every thread
 * shares one handler that turns an uncaught exception into an SDK log record holding the thread
 * and its stack trace. Because it is set per thread, that handler takes the place of the default
 * uncaught-exception handler.
 */
package com.seldenix.ssp.ad.core.internal;

import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.log.SDKLogStage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SDKDefaultThreadFactory implements ThreadFactory {

  private static final Thread.UncaughtExceptionHandler handler = new DefaultThreadCrashHandler();

  private final ThreadGroup group;
  private final AtomicInteger num = new AtomicInteger(0);
  private final String prefix;

  public SDKDefaultThreadFactory(String prefix) {
    // The group is captured at construction, so threads join the group of whichever thread built
    // the factory.
    this.group = Thread.currentThread().getThreadGroup();

    this.prefix = prefix;
  }


  @Override
  public Thread newThread(Runnable r) {

    // Numbering starts at 0 and is atomic; the prefix "io" yields io-0, then io-1.
    Thread thread = new Thread(group, r, prefix + '-' + num.getAndIncrement());

    thread.setUncaughtExceptionHandler(handler);
    return thread;
  }


  static class DefaultThreadCrashHandler implements Thread.UncaughtExceptionHandler {
    private DefaultThreadCrashHandler() {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
      String stackTraceInfo = null;
      try {
        stackTraceInfo = SDKCrashHandler.stackTraceText(e);
      } catch (IOException ex) {
      }

      // If the trace could not be rendered, the message ends with "null".
      String errMsg = "thread: " + t + ", " + stackTraceInfo;

      Map<String, String> errInfo = new HashMap<>();

      errInfo.put("sdkecode", "ThreadFactory");
      errInfo.put("errmsg", errMsg);

      // The record carries no request id or ad params, only errInfo with sdkecode and errmsg.
      SDKLogRecord record = new SDKLogRecord(SDKLogStage.YTAdSDKThreadCrashErrorStage, null, null, null, errInfo);
      SDKLogReporter.getInstance().push(record);
    }
  }
}
