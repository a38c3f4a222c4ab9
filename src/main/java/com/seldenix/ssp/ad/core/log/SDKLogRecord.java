/*
 * Builds one flat key-value log entry for a stage event. The constructors capture the stage, a
 * request id and three optional maps, and prepare() merges timestamps, device info, a JSON stage
 * value, the request id, data and an ext JSON into allData. SDKLogReporter calls prepare() and
 * then posts allData, so allData holds only what the setters wrote until prepare() runs. When the
 * stage name contains "Init", or SDKManager.getExStatus() returns 1, prepare() also passes the
 * stage to ApmMonitor.
 */
package com.seldenix.ssp.ad.core.log;

import com.seldenix.ssp.ad.apm.ApmMonitor;
import com.seldenix.ssp.ad.core.internal.SDKManager;
import com.seldenix.ssp.ad.prepare.Preparable;
import com.seldenix.ssp.ad.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SDKLogRecord implements Preparable {
  private final SDKLogStage stage;
  final String uuid;
  private final Map<String, ?> data;
  private final Map<String, ?> extra;
  private final Map<String, ?> valueExtra;
  private final long initTime;

  /**
   * Filled by prepare() and the two setters, and read directly by SDKLogReporter from within the
   * package.
   */
  final Map<String, Object> allData = new HashMap<>();

  public SDKLogRecord(SDKLogStage stage, String uuid, Map<String, ?> data, Map<String, ?> extra, Map<String, ?> valueExtra) {
    this.stage = stage;
    this.uuid = uuid;
    this.data = data;
    this.extra = extra;
    this.valueExtra = valueExtra;
    // Creation time in milliseconds; prepare() writes it under both itime and ctime.
    this.initTime = System.currentTimeMillis();
  }

  public SDKLogRecord(SDKLogStage stage, String uuid, Map<String, ?> data, Map<String, ?> extra, long initTime) {
    this.stage = stage;
    this.uuid = uuid;
    this.data = data;
    this.extra = extra;
    this.valueExtra = null;
    this.initTime = initTime;
  }

  @Override
  public void prepare() {
    // A null stage leaves allData untouched, so pushing such a record posts only what the setters
    // wrote.
    if (stage == null) {
      return;
    }
    // 生成日志处理
    allData.put("itime", initTime);
    allData.put("ctime", initTime);
    //公共参数生成
    Map<String, String> deviceInfo = SDKManager.getInstance().getBasicInfo();
    // An existing sysid entry is overwritten with "5"; a map without sysid gets none.
    if (deviceInfo.containsKey("sysid")) {
      deviceInfo.put("sysid", "5");
    }
    allData.putAll(deviceInfo);
    //stage
    JSONObject stageInfo = SDKLogStage.ToDictionary(stage);
    try {
      if (stageInfo != null) {
        // Each entry of valueExtra (sdkecode, errmsg) becomes its own field of the stage value.
        if (valueExtra != null) {
            for (Map.Entry<String, ?> entry : valueExtra.entrySet()) {
                stageInfo.put(entry.getKey(), entry.getValue());
            }
        }
        // Runs after the valueExtra loop, so an init-failure record always carries sdkecode
        // "10001", even if valueExtra held another code.
        if (stage == SDKLogStage.YTAdSDKInitFailureStage) {
          stageInfo.put("sdkecode", "10001");
        }
        // If any put above throws, the catch drops the whole value field instead of failing
        // prepare().
        allData.put("value", stageInfo.toString());
      }
    } catch (Exception ignored) {

    }
    if (uuid != null) {
      allData.put("crequestid", uuid);
    }
    if (data != null) {
      // Added after device info and the timestamps, so a data key such as itime overrides them on
      // a clash.
      allData.putAll(data);
    }
    if (extra != null) {
      // The whole extra map becomes one JSON string under ext; for example, a map holding a=1
      // gives the ext value {"a":1}.
      allData.put("ext", new JSONObject(extra).toString());
    }

    // name() is the constant's name, not the numeric toString, so this matches the eight constants
    // whose names contain Init.
    boolean monitorFlag = stage != null && stage.name().contains("Init");
    if (monitorFlag || SDKManager.getInstance().getExStatus() == 1) {
      Logger.logInfo("SDKLog", "APM性能监测开关开启 " + (monitorFlag ? " 初始化阶段" : " 广告请求阶段"));
      ApmMonitor.getInstance().recordStage(uuid, stage);
    } else {
      Logger.logInfo("SDKLog", "APM性能监测开关关闭");
    }
  }

  /**
   * Writes straight into allData; if set before prepare(), a data entry with the same key replaces
   * it.
   */
  public final void setDisplayTime(long dtime) {
    allData.put("dtime", dtime);
  }

  public final void setDpRetryCount(int dpnrt) {
    allData.put("dpnrt", dpnrt);
  }

  /**
   * Builds a valueExtra map for an error: code "E1", msg "load" and an exception whose message is
   * "timeout" give sdkecode "E1" and errmsg "load: timeout"; without an exception errmsg is just
   * "load".
   */
  public static Map<String, Object> buildErrorMap(Exception exception, String code, String msg) {
    Map<String, Object> valueExtra = new HashMap<>();
    valueExtra.put("sdkecode", code);
    if (exception != null) {
      valueExtra.put("errmsg", msg + ": " + exception.getMessage());
    } else {
      valueExtra.put("errmsg", msg);
    }
    return valueExtra;
  }

  /**
   * @param exception exp
   * @return SDKLogRecord
   */
  public static SDKLogRecord buildErrorRecord(Exception exception, String code, String msg) {
    Map<String, Object> valueExtra = new HashMap<>();
    valueExtra.put("sdkecode", code);
    // Unlike buildErrorMap, always appends the exception message, and the record has no uuid, data
    // or extra.
    valueExtra.put("errmsg", msg + ": " + exception.getMessage());
    return new SDKLogRecord(SDKLogStage.YTAdSDKErrorStage, null, null, null, valueExtra);
  }

  @Override
  public String toString() {
    return "SDKLog{" +
        "stage=" + stage +
        ", uuid='" + uuid + '\'' +
        ", data=" + data +
        ", extra=" + extra +
        ", valueExtra=" + valueExtra +
        ", itime=" + initTime +
        ", allData=" + allData +
        '}';
  }
}
