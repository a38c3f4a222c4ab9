/*
 * Fires third-party tracking requests for an ad event. report() checks its inputs, fills the time
 * macros, picks the URL list for the event type from the Monitor held by the MonitorMacros, and
 * hands the sending to the SDK thread pool. The types PA, CA, LURL, NURL and LDPCA read general
 * lists, and the LE_ types read lists from the monitor's Advml. Each URL is resolved by a
 * MonitorUrlTask against the merged macros and sent as a GET through the shared OkHttp client, and
 * each outcome is logged through SDKLogReporter as a YTAdReportMonitorStage record carrying
 * track_result true or false.
 */
package com.seldenix.ssp.ad.core.monitor;

import android.text.TextUtils;

import com.seldenix.ssp.ad.bean.Advml;
import com.seldenix.ssp.ad.bean.Monitor;
import com.seldenix.ssp.ad.bean.MonitorUrl;
import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.core.internal.SDKDeviceInfoManager;
import com.seldenix.ssp.ad.core.internal.SDKThreadDispatcher;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.monitor.MonitorUrlTask.TrackInfo;
import com.seldenix.ssp.ad.download.HttpRequester;
import com.seldenix.ssp.ad.download.NoBodyCallback;
import com.seldenix.ssp.ad.utils.ListUtils;
import com.seldenix.ssp.ad.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public final class MonitorReporter {
  private static final MonitorReporter instance = new MonitorReporter();

  private MonitorReporter() {
  }

  public static MonitorReporter getInstance() {
    return instance;
  }

  /**
   * Returns without any network work when macros or its monitor is null or the type is UNKNOW;
   * otherwise the requests run on a pool thread, so report() returns before any of them completes.
   */
  public final void report(AdMonitorEnum type, MonitorMacros macros, Map<String, String> extraMacros, TrackInfo trackInfo) {
    if (macros == null) {
      return;
    }
    Monitor monitor = macros.monitor;
    if (monitor == null) {
      return;
    }
    if (type == AdMonitorEnum.UNKNOW) {
      return;
    }

    //时间 macros
    if (extraMacros == null) {
      extraMacros = new HashMap<>();
    }
    // All time macros come from one clock reading, so milliseconds and seconds agree: at 12345 ms
    // TIMESTAMP is "12345" and TSS is "12". Each is added only when absent, so a caller can preset
    // any of them, and when the caller passes a map these defaults are written into that same map.
    long currentTime = System.currentTimeMillis();
    String timestamp = String.valueOf(currentTime);
    String timestampSec = String.valueOf(currentTime / 1000);
    if (!extraMacros.containsKey("__LEMON__TIMESTAMP__")) {
      extraMacros.put("__LEMON__TIMESTAMP__", timestamp);
    }
    if (!extraMacros.containsKey("__LEMON__TSS__")) {
      extraMacros.put("__LEMON__TSS__", timestampSec);
    }
    if (!extraMacros.containsKey("__LEMON__EVENT_TIME_START__")) {
      extraMacros.put("__LEMON__EVENT_TIME_START__", timestamp);
    }
    if (!extraMacros.containsKey("__LEMON__EVENT_TIME_SECOND__")) {
      extraMacros.put("__LEMON__EVENT_TIME_SECOND__", timestampSec);
    }
    if (!extraMacros.containsKey("__LEMON__EVENT_TIME_END__")) {
      extraMacros.put("__LEMON__EVENT_TIME_END__", timestamp);
    }

    //extra params
    Map<String, String> finalExtraMacros = extraMacros;

    //urls
    List<MonitorUrl> urls = new ArrayList<>();
    //通用监测地址
    switch (type) {
      // An LE_ type matches none of these cases, so urls stays the empty list and the Advml lookup
      // below decides.
      case PA:
        urls = monitor.getPa();
        break;
      case CA:
        urls = monitor.getCa();
        break;
      case LURL:
        urls = monitor.getLurl();
        break;
      case NURL:
        urls = monitor.getNurl();
        break;
      case LDPCA:
        urls = monitor.getLdpca();
        break;
    }
    //通用监测地址为空时，使用 Advml 中的监测地址
    if (ListUtils.isEmpty(urls)) {
      // Reached for LE_ types and also when a general list is empty; a null Advml ends report()
      // with nothing sent.
      Advml advml = monitor.getAdvml();
      if (advml == null) {
        return;
      }
      // A general type such as PA has no case here, so an empty PA list still sends nothing;
      // LE_SKIP and LE_VIDEO_SKIP both read the same leskip list.
      switch (type) {
        case LE_VIDEO_START:
          urls = advml.getLevideostart();
          break;
        case LE_VIDEO_QUARTILE:
          urls = advml.getLefirstquartile();
          break;
        case LE_VIDEO_HALF:
          urls = advml.getLemidpoint();
          break;
        case LE_VIDEO_THIRD_QUARTILE:
          urls = advml.getLethirdquartile();
          break;
        case LE_VIDEO_FINISH:
          urls = advml.getLevideoend();
          break;
        case LE_VIDEO_MUTE:
          urls = advml.getLemute();
          break;
        case LE_VIDEO_UNMUTE:
          urls = advml.getLeunmute();
          break;
        case LE_VIDEO_SKIP:
          urls = advml.getLeskip();
          break;
        case LE_VIDEO_ERROR:
          urls = advml.getLevideoloaderror();
          break;
        case LE_DP_FINISH:
          urls = advml.getLedp();
          break;
        case LE_DOWN_START:
          urls = advml.getLedownstarttrs();
          break;
        case LE_DOWN_FINISH:
          urls = advml.getLedowncomptrs();
          break;
        case LE_DP_READY:
          urls = advml.getLedpreadytrs();
          break;
        case LE_DP_FAIL:
          urls = advml.getLedpfailtrs();
          break;
        case LE_INSTALL_START:
          urls = advml.getLeinstallstarttrs();
          break;
        case LE_INSTALL_ACTION:
          urls = advml.getLeinstallactiontrs();
          break;
        case LE_PAUSE:
          urls = advml.getLepause();
          break;
        case LE_INSTALL_COMP:
          urls = advml.getLeinstallcomptrs();
          break;
        case LE_INSTALL_ERROR:
          urls = advml.getLeinstallerrortrs();
          break;
        case LE_SKIP:
          urls = advml.getLeskip();
          break;
        case LE_REPLAY:
          urls = advml.getLereplay();
          break;
        case LE_READY:
          urls = advml.getLeready();
          break;
      }
    }

    String start = macros.getMacro("ad_begin_show_time");
    if (ApkNameResolver.areAllNonEmpty(start)) {
      // Elapsed display time in milliseconds: a start of "1000" read at 4500 gives "3500". It is
      // stored in the shared macros, so later reports that use these macros see it too. start must
      // be decimal digits, or parseLong throws out of report().
      long showTime = System.currentTimeMillis() - Long.parseLong(start);
      macros.putMacro("__LEMON_SHOW_TIME__", String.valueOf(showTime));
    }

    List<MonitorUrl> finalUrls = urls;
    Logger.logInfo("AdMonitorUrlReporter", "try report " + type.name() + " monitor urls: " + finalUrls);
    // From here on the work runs on the pool thread; finalUrls and finalExtraMacros exist because
    // a lambda can capture only effectively final locals.
    SDKThreadDispatcher.getInstance().getPool().execute(() -> {
      if (!ListUtils.isEmpty(finalUrls)) {
        for (MonitorUrl monitorUrl : finalUrls) {
          String urlStr = monitorUrl.getUrl();
          if (ApkNameResolver.areAllNonEmpty(urlStr)) {
            // Merging inside the loop takes a fresh copy for every URL, so a value set through
            // putMacro in the meantime reaches the later URLs.
            MonitorUrlTask task = new MonitorUrlTask(type.name(), urlStr, macros.getMergedMacros(finalExtraMacros), trackInfo);
            task.prepare();
            Logger.logInfo("AdMonitorUrlReporter", "http monitor: " + task);
            HttpRequester requester = HttpRequester.getInstance();
            // trackInfo.name becomes the request tag, and the callbacks read the same TrackInfo
            // again.
            String requestId = task.trackInfo.name;
            String reportUrl = task.resolvedUrl;
            // Both outcomes build the same record and differ only in track_result. Through the
            // five-argument constructor, info.reportUrl entries become top-level fields, params
            // with track_result becomes the ext JSON, extra with trackurl and event is merged into
            // the stage value JSON, and info.name becomes crequestid. A null trackInfo skips the
            // logging.
            DownloadCallback callback = new DownloadCallback() {
              @Override
              public void onFailure(int code, String msg) {
                TrackInfo info = task.trackInfo;
                String trackUrl = task.resolvedUrl;
                String event = task.name;
                if (info != null) {
                  Map<String, String> params = new HashMap<>();
                  if (info.params != null && !info.params.isEmpty()) {
                    params.putAll(info.params);
                  }
                  params.put("track_result", String.valueOf(false));

                  Map<String, String> extra = new HashMap<>();
                  if (info.extra != null && !info.extra.isEmpty()) {
                    extra.putAll(info.extra);
                  }
                  extra.put("trackurl", trackUrl);
                  extra.put("event", event);

                  SDKLogRecord record = new SDKLogRecord(SDKLogStage.YTAdReportMonitorStage, info.name, info.reportUrl, params, extra);
                  SDKLogReporter.getInstance().push(record);
                }
              }

              @Override
              public void onSuccess(Object obj) {
                TrackInfo info = task.trackInfo;
                String trackUrl = task.resolvedUrl;
                String event = task.name;
                if (info != null) {
                  Map<String, String> params = new HashMap<>();
                  if (info.params != null && !info.params.isEmpty()) {
                    params.putAll(info.params);
                  }
                  params.put("track_result", String.valueOf(true));

                  Map<String, String> extra = new HashMap<>();
                  if (info.extra != null && !info.extra.isEmpty()) {
                    extra.putAll(info.extra);
                  }
                  extra.put("trackurl", trackUrl);
                  extra.put("event", event);

                  SDKLogRecord record = new SDKLogRecord(SDKLogStage.YTAdReportMonitorStage, info.name, info.reportUrl, params, extra);
                  SDKLogReporter.getInstance().push(record);
                }
              }
            };
            // 监测请求使用设备 UA，未设置时先取一次
            if (TextUtils.isEmpty(requester.userAgent)) {
              requester.userAgent = SDKDeviceInfoManager.getInstance().getUa();
            }
            // The request id is attached as a String-typed OkHttp tag; enqueue runs the call on
            // OkHttp's dispatcher and delivers the result to a NoBodyCallback built around
            // requester and callback.
            Request.Builder builder = new Request.Builder().url(reportUrl).tag(String.class, requestId)
                .header("User-Agent", requester.userAgent).get();
            requester.client.newCall(builder.build()).enqueue(new NoBodyCallback(requester, callback));
          }
        }
      }
    });
  }
}
