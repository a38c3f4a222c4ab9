/*
 * Prepares a log record and posts its allData through HttpRequester, discarding the request's
 * outcome in empty callbacks.
 */
package com.seldenix.ssp.ad.core.log;

import android.text.TextUtils;

import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.download.HttpRequester;
import com.seldenix.ssp.ad.utils.Logger;

public final class SDKLogReporter {
  private static SDKLogReporter instance = new SDKLogReporter();

  public static SDKLogReporter getInstance() {
    return instance;
  }

  public final void push(SDKLogRecord sdkLog) {
    if (sdkLog == null) {
      return;
    }
    // Must come first: allData holds only what the setters wrote until prepare() fills it.
    sdkLog.prepare();

    DownloadCallback downloadCallback = new DownloadCallback() {
      @Override
      public void onSuccess(Object obj) {
      }

      @Override
      public void onFailure(int code, String msg) {
      }
    };
    // A null or empty uuid falls back to the request id "SDK_INIT".
    String requestId = "SDK_INIT";
    if (!TextUtils.isEmpty(sdkLog.uuid)) {
      requestId = sdkLog.uuid;
    }
    Logger.logInfo("SDKLog", "push log     : " + sdkLog);
    HttpRequester.getInstance().postLog(requestId, sdkLog.allData, downloadCallback);
  }
}
