/*
 * Enumerates the log stages, each tagged with three integers (stage, status, code) that become a
 * JSON object or map with the keys stage, status and ecode when a log record is built. Constants
 * sharing the first number form one group, and the other two numbers tell them apart within it;
 * YTAdAdShowAdFailureStage, for example, serializes as stage 7, status 3, ecode 2. toString prints
 * these numbers rather than the constant name, while name() still gives the name that SDKLogRecord
 * searches for "Init".
 */
package com.seldenix.ssp.ad.core.log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public enum SDKLogStage {
  YTAdSDKInitStage(1, 0, 0),
  YTAdSDKInitSuccessStage(1, 0, 1),
  YTAdSDKInitFailureStage(1, 0, 2),
  YTAdSDKReportAppListStage(1, 2, 0),

  YTAdSDKInitRequestConfigStage(2, 0, 0),
  YTAdSDKInitRequestConfigSuccessStage(2, 1, 0),
  YTAdSDKInitRequestConfigEmptyStage(2, 1, 1),
  YTAdSDKInitRequestConfigFailureStage(2, 1, 2),
  YTAdSDKInitRequestConfigTimeoutStage(2, 1, 3),

  YTAdAdRequestStage(6, 0, 0),
  YTAdAdResponseHasAdStage(6, 1, 0),
  YTAdAdResponseNoAdStage(6, 1, 1),
  YTAdAdResponseFailureStage(6, 1, 2),
  YTAdAdResponseTimeoutStage(6, 1, 3),
  YTAdAdLoadMaterialStage(6, 2, 0),
  YTAdAdLoadMaterialSuccessStage(6, 2, 1),
  YTAdAdLoadMaterialFailureStage(6, 2, 2),
  YTAdAdBiddingSuccessStage(6, 4, 1),
  YTAdAdBiddingFailureStage(6, 4, 2),

  YTAdAdShowAdStage(7, 0, 0),
  YTAdAdShowAdSuccessStage(7, 1, 0),
  YTAdAdShowAdFailureStage(7, 3, 2),

  YTAdAdClickAdDetailStage(8, 0, 0),
  YTAdAdClickAdStage(8, 1, 0),
  YTAdAdSkipAdStage(8, 1, 1),
  YTAdAdCloseAdStage(8, 1, 2),
  YTAdAdRawClickAdStage(8, 1, 3),
  YTAdAdCloseBtnStage(8, 1, 4),
  YTAdAdLandingPageSuccessStage(8, 2, 0),
  YTAdAdDeeplinkSuccessStage(8, 2, 1),
  YTAdAdDeeplinkFailureStage(8, 2, 2),
  YTAdAdDeeplinkInterceptStage(8, 2, 3),
  YTAdAdDeeplinkReturnAppStage(8, 2, 4),
  YTAdAdDeeplinkNotReturnAppStage(8, 2, 5),
  YTAdAdRewardEffectiveStage(8, 3, 0),
  YTAdAdRewardGiveUpStage(8, 3, 1),
  YTAdAdServerRewardRequestStage(8, 3, 2),
  YTAdAdServerRewardResponseSuccessStage(8, 3, 3),
  YTAdAdServerRewardResponseFailureStage(8, 3, 4),
  YTAdAdVideoStartStage(8, 4, 0),
  YTAdAdVideoPauseStage(8, 4, 1),
  YTAdAdVideoFinishStage(8, 4, 2),
  YTAdAdVideoHalfStage(8, 4, 3),
  YTAdAdVideoQuarterStage(8, 4, 4),
  YTAdAdVideoThreeQuartersStage(8, 4, 5),
  YTAdAdDownloadStartStage(8, 5, 0),
  YTAdAdDownloadPauseStage(8, 5, 1),
  YTAdAdDownloadFinishStage(8, 5, 2),
  YTAdAdDownloadAbandonStage(8, 5, 3),
  YTAdAdDownloadStartInstallStage(8, 5, 4),
  YTAdAdDownloadInstallFinishStage(8, 5, 5),

  YTAdApplicationExitStage(9, 0, 0),

  //Exception
  YTAdSDKErrorStage(10, 0, 0),
  YTAdSDKAllCrashErrorStage(10, 0, 1),
  YTAdSDKThreadCrashErrorStage(10, 0, 2),
  YTAdSDKAPMStage(10, 0, 3),

  YTAdReportMonitorStage(11, 0, 0);

  /**
   * Both dictionary helpers write code under the key ecode, not code.
   */
  private final int stage;
  private final int status;
  private final int code;


  SDKLogStage(int stage, int status, int code) {
    this.stage = stage;
    this.status = status;
    this.code = code;
  }

  /**
   * A null argument makes the field access throw inside the try, so the catch returns null instead
   * of a JSON object.
   */
  public static JSONObject ToDictionary(SDKLogStage ev) {
    try {
      JSONObject object = new JSONObject();
      object.put("stage", ev.stage);
      object.put("status", ev.status);
      object.put("ecode", ev.code);
      return object;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Same three keys as ToDictionary but as Integer values in a HashMap; a null argument gives
   * null.
   */
  public static Map<String, Integer> ToMapDictionary(SDKLogStage event) {
    if (event == null) {
      return null;
    }
    Map<String, Integer> object = new HashMap<>();
    object.put("stage", event.stage);
    object.put("status", event.status);
    object.put("ecode", event.code);
    return object;
  }

  /**
   * Every constant declared above passes, since each has stage at least 1 and non-negative status
   * and code; a null argument throws.
   */
  static boolean Validate(SDKLogStage stage) {
    return stage.stage > 0 && stage.status >= 0 && stage.code >= 0;
  }

  /**
   * For YTAdAdDeeplinkFailureStage this gives "{ 8, 2, 2 }".
   */
  static String Format(SDKLogStage stage) {
    return "{ " + stage.stage + ", " + stage.status + ", " + stage.code + " }";
  }

  /**
   * String concatenation of a constant, as in SDKLogRecord.toString, uses this form, e.g.
   * {stage=1, status=0, code=2} for YTAdSDKInitFailureStage.
   */
  @Override
  public String toString() {
    return "{" +
        "stage=" + stage +
        ", status=" + status +
        ", code=" + code +
        '}';
  }
}
