/*
 * Resolves one monitoring URL by filling its macro placeholders, which take the form
 * #MACRO:default#, and carries the tracking info for the log written after the request. prepare()
 * must run before resolvedUrl is read. It first replaces each placeholder whose macro has a value,
 * then swaps every remaining #__LEMON_…:default# placeholder for its default.
 */
package com.seldenix.ssp.ad.core.monitor;

import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.prepare.Preparable;
import com.seldenix.ssp.ad.utils.Logger;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MonitorUrlTask implements Preparable {
  String name;
  private String rawUrl;
  private Map<String, String> replacements;
  TrackInfo trackInfo;

  /**
   * Null until prepare() runs, and it stays null when rawUrl is null.
   */
  String resolvedUrl;

  public MonitorUrlTask(String name, String rawUrl, Map<String, String> replacements, TrackInfo trackInfo) {
    this.name = name;
    this.rawUrl = rawUrl;
    this.replacements = replacements;
    this.trackInfo = trackInfo;
  }

  @Override
  public void prepare() {
    if (rawUrl == null) {
      return;
    }
    // Without replacements the URL is used exactly as given, so its placeholders are not reduced
    // to their defaults.
    if (replacements == null) {
      this.resolvedUrl = rawUrl;
      return;
    }
    String macroReplacedUrl = rawUrl;
    for (Map.Entry<String, String> macro : replacements.entrySet()) {
      macroReplacedUrl = replaceMacro(macroReplacedUrl, macro.getKey(), macro.getValue());
    }
    // Must follow the replacement loop; if it ran first, it would consume every placeholder and
    // the real values would never be used.
    macroReplacedUrl = removeMacroDefaults(macroReplacedUrl);
    resolvedUrl = macroReplacedUrl;
  }

  /**
   * replaceDefaultMacro
   * 1. 如果macroVal为空,期望的结果：#key:{replace}# ==> {replace}
   * 2. 如果macroVal不为空,期望的结果：#key:{replace}# ==> macroVal
   * 3. macro不包含在url中,期望的结果：url不进行处理
   */
  private static String replaceMacro(String url, String macro, String macroVal) {
    // Returns the url unchanged unless ApkNameResolver.areAllNonEmpty accepts all three arguments,
    // so a macro without a usable value keeps its placeholder for removeMacroDefaults.
    if (!ApkNameResolver.areAllNonEmpty(url, macro, macroVal)) {
      return url;
    }
    if (!url.contains(macro)) {
      return url;
    }
    String result = url;
    try {
      // Only the #MACRO:default# form matches: with __LEMON__TSS__ set to "12",
      // "t=#__LEMON__TSS__:0#" becomes "t=12", while a bare "t=__LEMON__TSS__" passes the contains
      // check but is left as it is. quoteReplacement keeps any $ or \ in the value literal.
      Matcher matcher = Pattern.compile("#" + Pattern.quote(macro) + ":(.*?)#").matcher(url);
      //{key}:替换成""
      if (macroVal == null || macroVal.isEmpty()) {
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
          matcher.appendReplacement(sb, Matcher.quoteReplacement(Objects.requireNonNull(matcher.group(1))));
        }
        matcher.appendTail(sb);
        result = sb.toString();
      } else {//{key}:替换成{replace}
        result = matcher.replaceAll(Matcher.quoteReplacement(macroVal));
      }
    } catch (Exception e) {
      // On any exception the url that was passed in is returned unchanged.
      Logger.logException("AdMonitorUrl", "replaceMacroWithDefault: ", e);
    }
    return result;
  }

  /**
   * remove defaultVal Macro from String
   * 1. #key:{replace}# ==> {replace}
   */
  private static String removeMacroDefaults(String url) {
    if (!ApkNameResolver.areAllNonEmpty(url)) {
      return url;
    }
    String result = url;
    try {
      // The lazy groups stop at the first colon and the next #, so "a=#__LEMON__OAID__:none#&b=1"
      // becomes "a=none&b=1"; the single-underscore prefix also matches names such as
      // __LEMON_SHOW_TIME__.
      Pattern pattern = Pattern.compile("#__LEMON_.*?:(.*?)#");
      Matcher matcher = pattern.matcher(url);
      StringBuffer sb = new StringBuffer();
      while (matcher.find()) {
        matcher.appendReplacement(sb, Matcher.quoteReplacement(Objects.requireNonNull(matcher.group(1))));
      }
      matcher.appendTail(sb);
      result = sb.toString();
    } catch (Exception ignored) {
    }
    return result;
  }

  @Override
  public String toString() {
    return "{" +
        "name='" + name + '\'' +
        ", reportUrl='" + resolvedUrl + '\'' +
        '}';
  }


  /**
   * Tracking context for one event: name becomes the request tag and the log's crequestid,
   * reportUrl entries become top-level log fields, params go to the log's ext JSON, and extra,
   * null unless set after construction, is merged into the log's stage value.
   */
  public static final class TrackInfo {
    public String name;
    public Map<String, String> reportUrl;
    public Map<String, String> params;
    public Map<String, String> extra;

    public TrackInfo(String name, Map<String, String> reportUrl, Map<String, String> params) {
      this.name = name;
      this.reportUrl = reportUrl;
      this.params = params;
      this.extra = null;
    }
  }
}
