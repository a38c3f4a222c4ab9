/*
 * Installs itself as the process default uncaught-exception handler and keeps the previous one in
 * chain. On a crash it stores the stack trace text in PrefsManager under CRASH_KEY when any frame
 * in the cause chain comes from com.seldenix.ssp.ad, then passes the crash to the previous
 * handler. Nothing is captured unless init has run before the crash.
 */
package com.seldenix.ssp.ad.core.internal;

import com.seldenix.ssp.ad.storage.PrefsManager;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class SDKCrashHandler implements Thread.UncaughtExceptionHandler {
  // 单例
  private final static SDKCrashHandler instance = new SDKCrashHandler();

  public final static String CRASH_KEY = "yt.ad.sdk.crash";

  public static SDKCrashHandler getInstance() {
    return instance;
  }

  // 原先的默认异常处理器
  private Thread.UncaughtExceptionHandler chain;

  private SDKCrashHandler() {
  }


  public void init() {

    // The previous handler is captured before replacing it, so uncaughtException can delegate to
    // it.
    chain = Thread.getDefaultUncaughtExceptionHandler();

    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    handleCrash(t, e);
    // Delegating after storing makes sure the trace is written before the previous handler runs.
    chain.uncaughtException(t, e);
  }


  // 处理崩溃
  private void handleCrash(Thread t, Throwable e) {
    String stackTraceInfo = null;
    try {

      // Only crashes with a frame under com.seldenix.ssp.ad somewhere in the cause chain are
      // stored; others are only logged.
      if (!isSDKCrash(e)) {
        Logger.logInfo("SDKCrashHandler", "非 SDK 闪退跳过");
        return;
      }

      stackTraceInfo = stackTraceText(e);


    } catch (IOException ex) {
    }

    // If stackTraceText throws IOException, stackTraceInfo stays null and null is stored under
    // CRASH_KEY.
    PrefsManager.getInstance().store.put(CRASH_KEY, stackTraceInfo);

  }

  public static String stackTraceText(Throwable e) throws IOException {
    // The PrintWriter flushes on each println, so every trace line reaches the byte stream before
    // toByteArray; UTF-8 is used for both writing and decoding.
    try (ByteArrayOutputStream os = new ByteArrayOutputStream();
         OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
         PrintWriter pw = new PrintWriter(osw, true)) {
      e.printStackTrace(pw);
      return new String(os.toByteArray(), StandardCharsets.UTF_8);
    }
  }

  // 支持多层叠加异常信息Throwable
  private boolean isSDKCrash(Throwable t) {
    // Scans each throwable in the cause chain and logs every frame's class name, stopping at a
    // null cause or a cause that points to itself.
    Throwable cause = t;
    while (cause != null) {
      StackTraceElement[] traceElements = cause.getStackTrace();
      if (traceElements != null) {
        for (StackTraceElement traceElement : traceElements) {
          Logger.logInfo("SDKCrashHandler", traceElement.getClassName());
          if (traceElement.getClassName().startsWith("com.seldenix.ssp.ad")) {
            Logger.logInfo("SDKCrashHandler", "包含");
            return true;
          }
        }
      }
      Throwable nextCause = cause.getCause();
      if (nextCause == null || nextCause == cause) {
        break;  // 防止无限循环
      }
      cause = nextCause;
    }
    return false;
  }

}
