/*
 * Holds the table of macro names and values used to fill placeholders in monitoring URLs. The
 * constructor reads device and sensitive values once, so later changes on the device are not seen.
 * Afterwards, entries are added or read only under a shared lock, and getMergedMacros hands out a
 * copy combined with per-call values.
 */
package com.seldenix.ssp.ad.core.monitor;

import com.seldenix.ssp.ad.bean.Monitor;
import com.seldenix.ssp.ad.core.internal.SDKDeviceInfoManager;
import com.seldenix.ssp.ad.core.internal.SDKSensitiveInfoManager;
import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.hash.Md5Hasher;

import java.util.HashMap;
import java.util.Map;

public final class MonitorMacros {
  private final Map<String, String> macros = new HashMap<>();
  private final Object lock = new Object();
  /**
   * Read by MonitorReporter to choose which tracking URL lists to request.
   */
  final Monitor monitor;

  public MonitorMacros(Monitor monitor) {
    this.monitor = monitor;
    SDKDeviceInfoManager deviceInfoManager = SDKDeviceInfoManager.getInstance();
    macros.put("__LEMON__IP__", SDKSensitiveInfoManager.getInstance().getIPV4());
    String imei = SDKSensitiveInfoManager.getInstance().getIMEI();
    macros.put("__LEMON__IMEI__", SDKSensitiveInfoManager.getInstance().getIMEI());
    // The MD5 entry is an empty string, not a hash, when ApkNameResolver.areAllNonEmpty rejects
    // the IMEI; the Android ID entry below works the same way.
    macros.put("__LEMON__IMEIMD5__", ApkNameResolver.areAllNonEmpty(imei) ? Md5Hasher.md5(imei) : "");
    macros.put("__LEMON__UA__", deviceInfoManager.getUa());
    macros.put("__LEMON__OAID__", SDKSensitiveInfoManager.getInstance().getOAID());
    macros.put("__LEMON__MAC__", SDKSensitiveInfoManager.getInstance().getMAC());
    String androidId = SDKSensitiveInfoManager.getInstance().getANDROID_ID();
    macros.put("__LEMON__ANDROIDID__", androidId);
    macros.put("__LEMON__ANDROIDIDMD5__", ApkNameResolver.areAllNonEmpty(androidId) ? Md5Hasher.md5(androidId) : "");
    macros.put("__LEMON__ALL_AAID__", deviceInfoManager.getAaid());
    macros.put("__LEMON__GPS_LAT__", SDKSensitiveInfoManager.getInstance().getLATITUDE());
    macros.put("__LEMON__GPS_LON__", SDKSensitiveInfoManager.getInstance().getLONGITDUE());
  }

  public final void putMacro(String macro, String value) {
    synchronized (lock) {
      macros.put(macro, value);
    }
  }

  public final Map<String, String> getMergedMacros(Map<String, String> newMacros) {
    synchronized (lock) {
      // Copying under the lock gives the caller its own map; per-call values win on a clash, so
      // passing __LEMON__IP__=x overrides the stored IP in that copy only.
      Map<String, String> mergedMacros = new HashMap<>(macros);
      if (newMacros != null) {
        mergedMacros.putAll(newMacros);
      }
      return mergedMacros;
    }
  }

  /**
   * Returns null both for an absent key and for a key stored with a null value.
   */
  public final String getMacro(String macro) {
    synchronized (lock) {
      if (macros.containsKey(macro)) {
        return macros.get(macro);
      }
      return null;
    }
  }
}
