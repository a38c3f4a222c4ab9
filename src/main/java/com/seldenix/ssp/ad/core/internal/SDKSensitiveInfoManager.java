/*
 * Gathers device identifiers, carrier, location and network details into the fields of one lazily
 * created singleton, and hands them out as string maps for ad requests and log records. Setup runs
 * in two phases. First, init copies app-supplied custom values and any cached OAID into the
 * fields. Then start, startOAID and startNetworkInfo query the system, each gated by an enable
 * flag in the stored init params and, where needed, a runtime permission. startOAID walks a
 * callback chain of OAID sources, reports back through its ResultConsumer, and Base64-encodes a
 * found OAID into PrefsManager so the next init can reuse it. Exceptions from the system queries
 * are caught and pushed to SDKLogReporter with a short trace code rather than propagated.
 */
package com.seldenix.ssp.ad.core.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.seldenix.ssp.ad.compat.CompatActivityBridge;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.oaid.AsusOaidProvider;
import com.seldenix.ssp.ad.oaid.FreemeOaidProvider;
import com.seldenix.ssp.ad.oaid.GenericOaidProvider;
import com.seldenix.ssp.ad.oaid.GooglePlayOaidProvider;
import com.seldenix.ssp.ad.oaid.HonorOaidProvider;
import com.seldenix.ssp.ad.oaid.HuaweiOaidProvider;
import com.seldenix.ssp.ad.oaid.LenovoOaidProvider;
import com.seldenix.ssp.ad.oaid.MeizuOaidProvider;
import com.seldenix.ssp.ad.oaid.MobileSecurityAllianceProvider;
import com.seldenix.ssp.ad.oaid.NubiaOaidProvider;
import com.seldenix.ssp.ad.oaid.OaidProviderHolder;
import com.seldenix.ssp.ad.oaid.OppoFallbackOaidProvider;
import com.seldenix.ssp.ad.oaid.OppoOaidProvider;
import com.seldenix.ssp.ad.oaid.PrizeOaidProvider;
import com.seldenix.ssp.ad.oaid.SamsungOaidProvider;
import com.seldenix.ssp.ad.oaid.UiVersionOaidProvider;
import com.seldenix.ssp.ad.oaid.UnsupportedOaidProvider;
import com.seldenix.ssp.ad.oaid.VivoOaidProvider;
import com.seldenix.ssp.ad.oaid.XiaomiOaidProvider;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidLog;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.DeviceChecks;
import com.seldenix.ssp.ad.storage.PrefsManager;
import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.codec.CryptoUtils;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.OaidManager;
import com.seldenix.ssp.ad.utils.ZXManagerUtil;
import com.seldenix.ssp.ad.utils.ZXManagerUtil.ZXIDEntity;
import com.google.gson.Gson;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class SDKSensitiveInfoManager {
    /**
     * Each identifier starts as an empty string, and the network state as 0, until init copies a
     * custom value or a start method assigns a queried one.
     */
    private String ANDROID_ID = "";
    private String IMEI = "";
    private String OAID = "";
    private String oaidMd5 = "";
    private String zxid = "";
    /**
     * Stays 0 until a ZX lookup returns an entity without an openid; getSensitiveInfo reports it
     * only when positive.
     */
    private long zxidExpiredTime;
    private String MAC = "";
    private String CARRIER = "";
    private String LATITUDE = "";
    private String LONGITDUE = "";
    private int NETWORK_STATE = 0;
    private String IPV4 = "";
    private String IPV6 = "";
    /**
     * Labels the source of the current OAID: APP for a custom value, cache or cacheZXNet for
     * stored values, YT, MSA or ZX for live lookups, and ZXNet after setOaidMd5.
     */
    private String OAIDType = "";
    private static SDKSensitiveInfoManager instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards, so state
     * filled by init and the start methods is seen by every later caller.
     */
    public static SDKSensitiveInfoManager getInstance() {
        if (instance == null) {
            instance = new SDKSensitiveInfoManager();
        }

        return instance;
    }

    private SDKSensitiveInfoManager() {
    }

    /**
     * Cached by getTelephonyManager. hasGetTeleManager records that a lookup already finished, so
     * a null result from a denied permission is cached rather than rechecked.
     */
    private TelephonyManager telephonyManager;
    private boolean hasGetTeleManager = false;
    private final static String TAG = "SDKSensitiveInfoManager";
    /**
     * Set only by init with a non-null argument. Most init and start methods read it without a
     * null check, so init must have stored real params before they run.
     */
    private SAAllianceAdInitParams params;


    /**
     * Builds a fresh map from the current field values on each call, so it reflects whatever the
     * start methods have finished by then. oaid, imei, androidid, mac, carrier, geo,
     * connectiontype, ip and ipv6 are always present; oaidMd5 and zxid appear only when non-empty,
     * and zxidExpiredTime only when positive.
     */
    public Map<String, String> getSensitiveInfo() {
        return new HashMap<String, String>() {{
            put("oaid", OAID);

            if (!TextUtils.isEmpty(oaidMd5)) {
                put("oaidMd5", oaidMd5);
            }

            if (!TextUtils.isEmpty(zxid)) {
                put("zxid", zxid);
            }
            if (zxidExpiredTime > 0) {
                put("zxidExpiredTime", zxidExpiredTime + "");
            }
            put("imei", IMEI);
            put("androidid", ANDROID_ID);
            // The MAC is passed only when ApkNameResolver.areAllNonEmpty accepts it; otherwise the
            // key holds an empty string.
            put("mac", ApkNameResolver.areAllNonEmpty(MAC) ? MAC : "");
            put("carrier", CARRIER);
            // Joins latitude and longitude with a comma when both are accepted, so "31.2" and
            // "121.5" give "31.2,121.5". If either is missing, the key is still sent, as "0,0".
            put("geo", ApkNameResolver.areAllNonEmpty(LATITUDE, LONGITDUE) ? (LATITUDE + "," + LONGITDUE) : "0,0");
            // The CONNECT_TYPE code as a decimal string, so NET_4G becomes "6". It stays "0" until
            // startNetworkInfo completes.
            put("connectiontype", String.valueOf(NETWORK_STATE));
            put("ip", IPV4);
            put("ipv6", IPV6);
        }};
    }

    /**
     * Returns null, not an empty map, when init has never stored params. Otherwise it includes
     * only custom values that pass areAllNonEmpty, each under a key with the custom prefix.
     */
    public Map<String, String> getCustomInfo() {
        if (params == null) {
            return null;
        }

        return new HashMap<String, String>() {{
            if (ApkNameResolver.areAllNonEmpty(params.getCustomAndroidId())) {
                put("customAndroidId", params.getCustomAndroidId());
            }

            if (ApkNameResolver.areAllNonEmpty(params.getCustomIMEI())) {
                put("customIMEI", params.getCustomIMEI());
            }

            if (ApkNameResolver.areAllNonEmpty(params.getCustomOAID())) {
                put("customOAID", params.getCustomOAID());
            }

            if (ApkNameResolver.areAllNonEmpty(params.getCustomMac())) {
                put("customMac", params.getCustomMac());
            }

            if (ApkNameResolver.areAllNonEmpty(params.getCustomCarrierType())) {
                put("customCarrier", params.getCustomCarrierType());
            }

            // A custom location counts only when the array has exactly two elements, latitude
            // first: {31.2, 121.5} becomes "31.2,121.5", while null or any other length is
            // skipped.
            double[] latLon = params.getCustomLocation();
            if (latLon != null && latLon.length == 2) {
                put("customGeo", latLon[0] + "," + latLon[1]);
            }
        }};
    }


    /**
     * Builds the log form of the custom values: the whole params serialized by Gson under
     * initParams, plus each custom entry renamed to a snake_case key. With no params, Gson writes
     * "null" and no custom keys follow. Any exception is rethrown unchecked, so the caller never
     * gets a partial map.
     */
    public Map<String, Object> getLogCustomInfo() {
        Map<String, Object> result = new HashMap<>();
        try {
            result.put("initParams", new Gson().toJson(params));
            Map<String, String> customInfo = getCustomInfo();
            if (customInfo != null) {
                Map<String, String> keyMaps = new HashMap<>();
                keyMaps.put("customIMEI", "custom_imei");
                keyMaps.put("customAndroidId", "custom_android_id");
                keyMaps.put("customOAID", "custom_oaid");
                keyMaps.put("customMac", "custom_mac");
                keyMaps.put("customCarrier", "custom_carrier");
                keyMaps.put("customGeo", "custom_geo");

                // Copies only the keys present in customInfo, so customGeo "31.2,121.5" appears as
                // custom_geo, and an absent custom value leaves no key at all.
                for (Map.Entry<String, String> e : keyMaps.entrySet()) {
                    String customKey = e.getKey();
                    String extKey = e.getValue();
                    if (customInfo.containsKey(customKey)) {
                        result.put(extKey, customInfo.get(customKey));
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    private boolean isBeginLoadAd = false;

    /**
     * 初始化设备的各类信息
     *
     * @param params SDK初始化参数
     */
    public void init(SAAllianceAdInitParams params) {
        // A null argument leaves earlier params in place. The init calls below read params
        // directly, so some params must already be stored by now.
        if (params != null) {
            this.params = params;
        }

        // These steps only copy custom values and cached OAID data into the fields; no system
        // service is queried until the start methods run.
        initAndroidId();
        initIMEI();
        initCarrier();
        initOAID();
        initLocation();
        initMac();
    }

    /**
     * Runs the live queries for android id, IMEI and carrier, copies four version values into
     * SDKDeviceInfoManager, then fills in the location. It does nothing when no params were
     * stored. OAID and network info have their own calls.
     */
    public void start() {
        if (params == null) {
            return;
        }

        // The custom value overwrites whatever init set here; the system android id is read only
        // when that value fails areAllNonEmpty.
        ANDROID_ID = params.getCustomAndroidId();
        if (!ApkNameResolver.areAllNonEmpty(ANDROID_ID)) {
            startAndroidId();
        }

        // IMEI has no custom-value check here, so an enabled and permitted query can replace a
        // custom IMEI that init copied.
        startIMEI();

        CARRIER = params.getCustomCarrierType();
        if (!ApkNameResolver.areAllNonEmpty(CARRIER)) {
            startCarrier();
        }

        // Reads each version from the device info util and stores it back on SDKDeviceInfoManager,
        // on every start call.
        SDKDeviceInfoManager.getInstance().setHmsversion(SDKDeviceInfoManager.getInstance().getDeviceInfoUtil().getHuaweiVersion());
        SDKDeviceInfoManager.getInstance().setAppstoreversion(SDKDeviceInfoManager.getInstance().getDeviceInfoUtil().getAppStoreVersion());
        SDKDeviceInfoManager.getInstance().setHmsAGVerCode(SDKDeviceInfoManager.getInstance().getDeviceInfoUtil().getHmsAGVerCode());
        SDKDeviceInfoManager.getInstance().setHmsCoverVer(SDKDeviceInfoManager.getInstance().getDeviceInfoUtil().getHmsCoreVer());

        // A custom location wins and returns early, so startLocation runs only when no two-element
        // custom location is set. This is the last step, so nothing else is skipped.
        double[] latLon = params.getCustomLocation();
        if (latLon != null && latLon.length == 2) {
            LATITUDE = String.valueOf(latLon[0]);
            LONGITDUE = String.valueOf(latLon[1]);
            return;
        }

        startLocation();
    }


    /**
     * Copies the custom carrier only when it is non-empty, leaving CARRIER unchanged otherwise.
     */
    public void initCarrier() {
        if (ApkNameResolver.areAllNonEmpty(params.getCustomCarrierType())) {
            CARRIER = params.getCustomCarrierType();
        }
    }

    public void startCarrier() {
        Logger.logInfo(TAG, "run getCarrier");
        if (!params.isEnableCarrier()) {
            return;
        }

        // Preset to "0", so a missing telephony manager, an empty SIM operator or an exception all
        // leave "0" rather than an older value.
        CARRIER = "0";
        try {
            TelephonyManager manager = getTelephonyManager();
            if (manager != null) {
                String operator = manager.getSimOperator();
                if (TextUtils.isEmpty(operator)) {
                    return;
                }
                // getSimOperator returns the SIM's MCC+MNC digits, which are reported as the
                // carrier string unchanged.
                CARRIER = operator;
            }
        } catch (Exception e) {
            reportException("001", e);
        }
    }

    public void initIMEI() {
        if (ApkNameResolver.areAllNonEmpty(params.getCustomIMEI())) {
            IMEI = params.getCustomIMEI();
        }
    }

    @SuppressLint({"MissingPermission"})
    public void startIMEI() {
        // Returns early when IMEI is disabled, and on API 29 (Q) or later, where the device id is
        // never read.
        if (!params.isEnableIMEI()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Logger.logInfo(TAG,"api > 29, can't get imei");
            return;
        }

        try {
            // Reads the IMEI only with READ_PHONE_STATE granted; otherwise IMEI keeps its previous
            // value, such as a custom IMEI from init.
            if (CompatActivityBridge.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager manager = getTelephonyManager();
                if (manager != null) {
                    IMEI = manager.getDeviceId();
                }
            }

        } catch (Exception e) {
            reportException("002", e);
        }
    }

    /**
     * The first call checks READ_PHONE_STATE and fetches the service only if it is granted. Later
     * calls return the cached manager, or null when that first lookup ran without permission.
     */
    public TelephonyManager getTelephonyManager() {
        if (telephonyManager != null || hasGetTeleManager) {
            return telephonyManager;
        }

        try {
            if (CompatActivityBridge.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            }

            // Set after the first completed attempt whether or not permission was granted, so
            // later calls skip the permission check. If the try throws before this line, the next
            // call tries again.
            hasGetTeleManager = true;
        } catch (Exception e) {
            reportException("003", e);
        }

        return telephonyManager;
    }

    public void initAndroidId() {
        if (ApkNameResolver.areAllNonEmpty(params.getCustomAndroidId())) {
            ANDROID_ID = params.getCustomAndroidId();
        }
    }

    /**
     * When enabled, reads Settings.Secure.ANDROID_ID through the current context; an exception
     * keeps the previous value and is reported as "004".
     */
    public void startAndroidId() {
        if (!params.isEnableAndroidId()) {
            return;
        }

        try {
            ANDROID_ID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.logInfo(TAG, "run getAndroidId 1" + ANDROID_ID);
        } catch (Exception e) {
            reportException("004", e);
        }
    }

    /**
     * Chooses an OAID without any live lookup. A custom OAID wins and is labelled APP; otherwise
     * the cached oaid and oaidMd5 are Base64-decoded. When both are cached, OAIDType ends as
     * cacheZXNet because that assignment comes second.
     */
    public void initOAID() {
        if (params != null && ApkNameResolver.areAllNonEmpty(params.getCustomOAID())) {
            OAID = params.getCustomOAID();
            OAIDType = "APP";
        } else {
            OAID = CryptoUtils.decryptBase64(PrefsManager.getInstance().store
                    .getString("oaid"));
            if (!TextUtils.isEmpty(OAID)) {
                OAIDType = "cache";
            }
            oaidMd5 = CryptoUtils.decryptBase64(PrefsManager.getInstance().store
                    .getString("oaidMd5"));
            if (!TextUtils.isEmpty(oaidMd5)) {
                OAIDType = "cacheZXNet";
            }
        }
    }

    /**
     * Every path shown here ends by passing true to complete, either directly or from the end of
     * the lookup chain. It first repeats initOAID's custom-or-cache choice, so a known value skips
     * the live lookup entirely.
     */
    public void startOAID(ResultConsumer<Boolean> complete) {
        if (params == null) {
            complete.accept(true);
            return;
        }

        Logger.logInfo(TAG, "run getOAID enable: " + params.isEnableOAID());
        if (!params.isEnableOAID()) {
            complete.accept(true);
            return;
        }

        if (ApkNameResolver.areAllNonEmpty(params.getCustomOAID())) {
            OAID = params.getCustomOAID();
            OAIDType = "APP";
        } else {
            OAID = CryptoUtils.decryptBase64(PrefsManager.getInstance().store
                    .getString("oaid"));
            if (!TextUtils.isEmpty(OAID)) {
                OAIDType = "cache";
            }
            oaidMd5 = CryptoUtils.decryptBase64(PrefsManager.getInstance().store
                    .getString("oaidMd5"));
            if (!TextUtils.isEmpty(oaidMd5)) {
                OAIDType = "cacheZXNet";
            }
        }

        // The live chain starts only when neither OAID nor oaidMd5 is known. It tries the device
        // provider, then MSA, then ZX; a synchronous exception from the device step jumps straight
        // to MSA.
        if (!ApkNameResolver.areAllNonEmpty(OAID) && !ApkNameResolver.areAllNonEmpty(oaidMd5)) {
            try {
                OaidFromDeviceID(complete);
            } catch (Exception e) {
                reportException("009", e);
                OaidFromMSA(complete);
            }
        } else {
            complete.accept(true);
            Logger.logInfo(TAG, "run getOAID  " + OAID + " oaidMd5 " + oaidMd5);
        }
    }

    /**
     * Second step of the chain. When OaidManager reports support, it requests the OAID
     * asynchronously and saves a non-empty result as MSA. An empty result, or no support, falls
     * through to OaidFromZX.
     */
    private void OaidFromMSA(ResultConsumer<Boolean> complete) {
        boolean isMSASdkAvailable = OaidManager.isSupported();

        if (isMSASdkAvailable) {
            ResultConsumer<String> callback = new ResultConsumer<String>() {
                @Override
                public void accept(String oaid) {
                    if (!TextUtils.isEmpty(oaid)) {
                        saveOaid(oaid, "msa");
                        OAIDType = "MSA";
                        complete.accept(true);
                    } else {
                        Logger.logError(TAG, "MSA SDK failed to get OAID");
                        OaidFromZX(complete);
                    }
                }
            };
            OaidManager.requestOaid(SDKApplicationUtils.getInstance().getApplication().getApplicationContext(), callback);
        } else {
            Logger.logError(TAG, "msa oaid isSdkAvailable or OAIDCertPem is null");
            OaidFromZX(complete);
        }
    }

    /**
     * Last step of the chain, with no further fallback. complete receives true whether or not an
     * id was found, and when the ZX api cannot be created the chain stops without fetching.
     */
    private void OaidFromZX(ResultConsumer<Boolean> complete) {
        if (ZXManagerUtil.isZxSdkAvailable()) {

            if (ZXManagerUtil.isZxSdkAvailable()) {
                if (ZXManagerUtil.createZxApi()) {
                    ZXManagerUtil.disablePermissionDialog();
                    ZXManagerUtil.initZxApi(SDKApplicationUtils.getInstance().getApplication().getApplicationContext());
                    Logger.logInfo(TAG, "zx sdk available true ");
                } else {
                    complete.accept(true);
                    Logger.logError(TAG, "All SDKs failed to get OAID");
                    return;
                }
            } else {
                complete.accept(true);
                Logger.logError(TAG, "All SDKs failed to get OAID");
                return;
            }

            ZXManagerUtil.disablePermissionDialog();
            ZXManagerUtil.fetchZxId(SDKApplicationUtils.getInstance().getApplication().getApplicationContext(), new ResultConsumer<ZXIDEntity>() {
                @Override
                public void accept(ZXIDEntity zxIDEntity) {
                    // A non-empty openid is saved as the OAID. Otherwise the entity's value and
                    // expiry go into zxid and zxidExpiredTime for getSensitiveInfo to report. A
                    // null entity changes nothing.
                    if (zxIDEntity != null) {
                        Logger.logError(TAG, "zx entity: " + zxIDEntity.toString());
                        if (!TextUtils.isEmpty(zxIDEntity.openid)) {
                            saveOaid(zxIDEntity.openid, "ZX");
                            OAIDType = "ZX";
                        } else {
                            zxid = zxIDEntity.value;
                            zxidExpiredTime = zxIDEntity.expiredTime;
                            Logger.logError(TAG, "All SDKs failed to get OAID");
                            Logger.logError(TAG, "zx entity zxid : " + zxid);
                            Logger.logError(TAG, "zx entity zxidExpiredTime : " + zxidExpiredTime);
                        }
                    }
                    complete.accept(true);
                }
            });
        } else {
            complete.accept(true);
        }
    }

    /**
     * First step of the chain. It picks a provider for this device once, stores it in
     * OaidProviderHolder.provider and asks it for the OAID; later calls reuse the stored provider
     * without detecting again. A non-empty result is saved as YT, while an empty result or an
     * error moves on to OaidFromMSA.
     */
    private void OaidFromDeviceID(ResultConsumer<Boolean> complete) {
        Context context = getContext();
        OaidCallback callback = new OaidCallback() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                if (!TextUtils.isEmpty(oaid)) {
                    saveOaid(oaid, "YT");
                    OAIDType = "YT";
                    complete.accept(true);
                } else {
                    OaidFromMSA(complete);
                    Logger.logError(TAG, "YT SDK failed to get OAID");
                }
            }

            @Override
            public void onOAIDGetError(Exception error) {
                OaidFromMSA(complete);
                Logger.logError(TAG, "DeviceID error: " + error.getMessage());
            }
        };
        // Providers get the application context where possible; a null context or an Application
        // instance is passed on as it is.
        if (context == null || context instanceof Application) {
            // do nothing
        } else {
            context = context.getApplicationContext();
        }

        if (OaidProviderHolder.provider != null) {
            OaidProviderHolder.provider.getOaid(callback);
        } else {
            // Each flag below tests the Build manufacturer or brand case-insensitively, or whether
            // a ROM system property is set. More than one flag can be true on the same device.
            boolean isLenovo = Build.MANUFACTURER.equalsIgnoreCase("LENOVO") || Build.BRAND.equalsIgnoreCase("LENOVO")
                    || Build.BRAND.equalsIgnoreCase("ZUK");
            boolean isMoto = Build.MANUFACTURER.equalsIgnoreCase("MOTOLORA") || Build.BRAND.equalsIgnoreCase("MOTOLORA");
            boolean isMeizu = Build.MANUFACTURER.equalsIgnoreCase("MEIZU") || Build.BRAND.equalsIgnoreCase("MEIZU")
                    || Build.DISPLAY.toUpperCase().contains("FLYME");
            boolean isNubia = Build.MANUFACTURER.equalsIgnoreCase("NUBIA") || Build.BRAND.equalsIgnoreCase("NUBIA");
            boolean isMiui = Build.MANUFACTURER.equalsIgnoreCase("XIAOMI") || Build.BRAND.equalsIgnoreCase("XIAOMI")
                    || Build.BRAND.equalsIgnoreCase("REDMI") || !TextUtils.isEmpty(DeviceChecks.systemProperty("ro.miui.ui.version.name", ""))
                    || Build.MANUFACTURER.equalsIgnoreCase("BLACKSHARK") || Build.BRAND.equalsIgnoreCase("BLACKSHARK");
            boolean isSamSung = Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG") || Build.BRAND.equalsIgnoreCase("SAMSUNG");
            boolean isVivo = Build.MANUFACTURER.equalsIgnoreCase("VIVO") || Build.BRAND.equalsIgnoreCase("VIVO")
                    || !TextUtils.isEmpty(DeviceChecks.systemProperty("ro.vivo.os.version", ""));
            boolean isAsus = Build.MANUFACTURER.equalsIgnoreCase("ASUS") || Build.BRAND.equalsIgnoreCase("ASUS");
            boolean isHonor = Build.BRAND.equalsIgnoreCase("HONOR");
            boolean isHuawei = Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("HUAWEI")
                    || Build.BRAND.equalsIgnoreCase("HONOR") || !TextUtils.isEmpty(DeviceChecks.systemProperty("ro.build.version.emui", ""));
            boolean isOppo = Build.MANUFACTURER.equalsIgnoreCase("OPPO") || Build.BRAND.equalsIgnoreCase("OPPO")
                    || Build.BRAND.equalsIgnoreCase("REALME") || !TextUtils.isEmpty(DeviceChecks.systemProperty("ro.build.version.opporom", ""));
            boolean isOnePlus = Build.MANUFACTURER.equalsIgnoreCase("ONEPLUS") || Build.BRAND.equalsIgnoreCase("ONEPLUS");
            boolean isPrize = DeviceChecks.systemProperty("ro.odm.manufacturer", "").equalsIgnoreCase("PRIZE");
            boolean isFreeme = !TextUtils.isEmpty(DeviceChecks.systemProperty("ro.build.freeme.label", ""));
            boolean isUiVer = !TextUtils.isEmpty(DeviceChecks.systemProperty("ro.build.uiversion", ""));
            OaidProvider provider;

            // The do/while(false) is a block that break can leave. The checks run in order and the
            // first branch that breaks fixes the provider, so a device matching two flags gets the
            // earlier provider.
            do {
                if (isLenovo || isMoto) {
                    provider = new LenovoOaidProvider(context);
                    break;
                }
                if (isMeizu) {
                    provider = new MeizuOaidProvider(context);
                    break;
                }
                if (isNubia) {
                    provider = new NubiaOaidProvider(context);
                    break;
                }
                if (isMiui) {
                    provider = new XiaomiOaidProvider(context);
                    break;
                }
                if (isSamSung) {
                    provider = new SamsungOaidProvider(context);
                    break;
                }
                if (isVivo) {
                    provider = new VivoOaidProvider(context);
                    break;
                }
                if (isAsus) {
                    provider = new AsusOaidProvider(context);
                    break;
                }
                if (isHonor) {
                    provider = new HonorOaidProvider(context);
                    // HonorOaidProvider is kept only when it is supported and the SDK level
                    // is above LOLLIPOP. Otherwise there is no break, so control falls through to
                    // the isHuawei check below.
                    if (provider.isSupported() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        break;
                    }
                }
                if (isHuawei) {
                    provider = new HuaweiOaidProvider(context);
                    break;
                }
                // OppoOaidProvider is used when its isSupported() returns true. Otherwise
                // OppoFallbackOaidProvider is chosen without checking isSupported() here; that check
                // after the loop still applies to it.
                if (isOppo || isOnePlus) {
                    provider = new OppoOaidProvider(context);
                    if (provider.isSupported()) {
                        break;
                    }
                    provider = new OppoFallbackOaidProvider(context);
                    break;
                }
                // When no brand branch broke out, system-level hints are tried in turn. If none
                // holds, provider stays null and the fallback below takes over.
                if (DeviceChecks.hasCoolpadIdService(context)) {
                    provider = new GenericOaidProvider(context);
                } else if (isPrize) {
                    provider = new PrizeOaidProvider(context);
                } else if (isFreeme) {
                    provider = new FreemeOaidProvider(context);
                } else if (isUiVer) {
                    provider = new UiVersionOaidProvider(context);
                } else {
                    provider = null;
                }
            } while (false);

            // If no manufacturer provider was chosen, or the chosen one is unsupported, try
            // MobileSecurityAllianceProvider, then GooglePlayOaidProvider, and finally
            // UnsupportedOaidProvider. The last one is assigned unconditionally, so provider is
            // never null after this block.
            if (provider != null && provider.isSupported()) {
                OaidLog.log("Manufacturer interface has been found: " + provider.getClass().getName());
            } else {
                provider = new MobileSecurityAllianceProvider(context);
                if (provider.isSupported()) {
                    OaidLog.log("Mobile Security Alliance has been found: " + provider.getClass().getName());
                } else {
                    provider = new GooglePlayOaidProvider(context);
                    if (provider.isSupported()) {
                        OaidLog.log("Google Play Service has been found: " + provider.getClass().getName());
                    } else {
                        provider = new UnsupportedOaidProvider();
                        OaidLog.log("OAID/AAID was not supported: " + provider.getClass().getName());
                    }
                }
            }

            // Storing the provider means device detection and the isSupported checks run only on
            // the first lookup in the process.
            OaidProviderHolder.provider = provider;
            OaidProviderHolder.provider.getOaid(callback);
        }
    }

    /**
     * Updates the in-memory OAID and stores its Base64 form under the oaid key, which initOAID and
     * startOAID decode on a later run. The callers set OAIDType after this; the method itself does
     * not.
     */
    private void saveOaid(String oaid, String from) {
        OAID = oaid;
        PrefsManager.getInstance().store.putString("oaid", CryptoUtils.encryptBase64(OAID));
        Logger.logError(TAG, "OAID frome " + from + " OAID " + OAID);
    }


    /**
     * Copies a custom location only when the array has exactly two elements, latitude first.
     */
    public void initLocation() {
        double[] latLon = params.getCustomLocation();
        if (latLon != null && latLon.length == 2) {
            LATITUDE = String.valueOf(latLon[0]);
            LONGITDUE = String.valueOf(latLon[1]);
        }
    }

    @SuppressLint({"MissingPermission"})
    public void startLocation() {
        if (!params.isEnableLocation()) {
            return;
        }
        Logger.logInfo(TAG, "run getLocation");
        try {
            if (CompatActivityBridge.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    LATITUDE = String.valueOf(location.getLatitude());
                    LONGITDUE = String.valueOf(location.getLongitude());
                }
            }
        } catch (Exception e) {
            reportException("005", e);
        }
    }

    @SuppressLint({"MissingPermission"})
    public void startNetworkInfo() {
        if (!params.isEnableWifiState() || !params.isEnableMac()) {
            return;
        }

        Logger.logInfo(TAG, "run runNetworkInfo");
        CONNECT_TYPE type = CONNECT_TYPE.NET_Unknown;
        try {
            if (CompatActivityBridge.checkSelfPermission(getContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // startMac runs before the connection check, so the MAC is read even when no network
            // is active.
            startMac();
            // A missing or disconnected network leaves type as NET_Unknown, so NETWORK_STATE
            // becomes 0.
            if (info != null && info.isConnectedOrConnecting()) {
                int netType = info.getType();
                switch (netType) {
                    case ConnectivityManager.TYPE_MOBILE:
                        int subType = info.getSubtype();
                        type = switchMobileType(subType);
                        getIP();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        type = CONNECT_TYPE.NET_Wifi;

                        if (CompatActivityBridge.checkSelfPermission(getContext(), Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null) {
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                // WifiInfo gives the IPv4 address as an int, which intIP2StringIP
                                // turns into dotted form; IPV6 is not updated on the wifi path.
                                IPV4 = intIP2StringIP(wifiInfo.getIpAddress());
                            }
                        }
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        type = CONNECT_TYPE.NET_Ethernet;
                        getIP();
                        break;
                    default:
                        break;
                }
            }

            // Written only when the try completes; an exception keeps the previous NETWORK_STATE.
            NETWORK_STATE = type.getValue();
        } catch (Exception e) {
            reportException("006", e);
        }
    }

    /**
     * Walks every interface and every address on it, and later matches overwrite earlier ones. The
     * last non-loopback IPv4 and the last non-reserved IPv6 in enumeration order are what remain.
     */
    private void getIP() {
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) en.nextElement();
                Enumeration enumIpAddr = networkInterface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            IPV4 = inetAddress.getHostAddress();
                        }
                    }

                    if (inetAddress instanceof Inet6Address) {
                        if (isReservedAddr(inetAddress)) {
                            continue;
                        }
                        String ipv6 = inetAddress.getHostAddress();

                        // Drops the scope suffix, so "2001:db8::1%2" becomes "2001:db8::1";
                        // because idx must be greater than 0, a string starting with '%' is kept
                        // whole.
                        int idx = ipv6.indexOf('%');
                        if (idx > 0) {
                            ipv6 = ipv6.substring(0, idx);
                        }

                        IPV6 = ipv6;
                    }

                }
            }
        } catch (Exception e) {
            reportException("007", e);
        }
    }

    private String intIP2StringIP(int ip) {
        return (ip & 0xFF)
                + "."
                + ((ip >> 8) & 0xFF)
                + "."
                + ((ip >> 16) & 0xFF)
                + "."
                + (ip >> 24 & 0xFF);
    }

    /**
     * Maps TelephonyManager network subtypes to generations: NETWORK_TYPE_LTE gives NET_4G (code
     * 6), and any subtype not listed gives NET_Mobile_Unknown (code 3).
     */
    private CONNECT_TYPE switchMobileType(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return CONNECT_TYPE.NET_2G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return CONNECT_TYPE.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return CONNECT_TYPE.NET_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return CONNECT_TYPE.NET_5G;
            default:
                return CONNECT_TYPE.NET_Mobile_Unknown;
        }
    }

    public void initMac() {
        if (ApkNameResolver.areAllNonEmpty(params.getCustomMac())) {
            MAC = params.getCustomMac();
        }
    }

    /**
     * Runs only below API 29 (Q) and with both enable flags. It finds the interface named wlan0,
     * formats its hardware address and stores it in upper case without colons; with no wlan0, or
     * an empty result, MAC stays unchanged.
     */
    private void startMac() {
        if (!params.isEnableMac() || !params.isEnableWifiState()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        try {
            String macSerial = "";
            String interfaceName = "wlan0";
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface nif : Collections.list(nets)) {
                if (nif.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] macBytes = nif.getHardwareAddress();

                    if (macBytes == null) {
                        // A null hardware address ends the method at once, keeping the previous
                        // MAC.
                        return;
                    }

                    StringBuilder stringBuilder = new StringBuilder();

                    for (byte b : macBytes) {
                        // Each byte becomes two lowercase hex digits and a colon, and %02x prints
                        // a negative byte as its unsigned value, so (byte)0xAB gives "ab:". Bytes
                        // 0A 1B 2C 3D 4E 5F end up as the MAC "0A1B2C3D4E5F".
                        stringBuilder.append(String.format("%02x:", b));
                    }

                    // Removes the trailing colon; the length check covers a zero-length address.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }

                    macSerial = stringBuilder.toString();
                }
            }

            if (ApkNameResolver.areAllNonEmpty(macSerial)) {
                MAC = macSerial.replace(":", "").toUpperCase();
            }
        } catch (Exception e) {
            reportException("008", e);
        }
    }

    // Return true for wildcard, link-local and loopback addresses
    private boolean isReservedAddr(InetAddress inetAddr) {
        return inetAddr.isAnyLocalAddress() || inetAddr.isLinkLocalAddress()
                || inetAddr.isLoopbackAddress();
    }


    /**
     * System lookups take their context from SDKApplicationUtils, read afresh on each call.
     */
    private Context getContext() {
        return SDKApplicationUtils.getInstance().getContext();
    }

    /**
     * Wraps the exception, its trace code (such as "006" for network info) and TAG into an error
     * record pushed to SDKLogReporter. The caller then carries on with whatever values it already
     * had.
     */
    private void reportException(String traceAction, Exception e) {
        SDKLogRecord record = SDKLogRecord.buildErrorRecord(e, traceAction, TAG);
        SDKLogReporter.getInstance().push(record);
    }

    /**
     * Each constant's int value is the code reported as connectiontype, from 0 for unknown up to 7
     * for 5G.
     */
    enum CONNECT_TYPE {
        NET_Unknown(0),
        NET_Ethernet(1),
        NET_Wifi(2),
        NET_Mobile_Unknown(3),
        NET_2G(4),
        NET_3G(5),
        NET_4G(6),
        NET_5G(7),
        ;

        private final int value;

        public final int getValue() {
            return value;
        }

        private CONNECT_TYPE(int value) {
            this.value = value;
        }
    }

    /**
     * The getters return current field values without starting any lookup.
     */
    public String getANDROID_ID() {
        return ANDROID_ID;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getMAC() {
        return MAC;
    }

    public String getCARRIER() {
        return CARRIER;
    }

    public String getLATITUDE() {
        return LATITUDE;
    }

    public String getLONGITDUE() {
        return LONGITDUE;
    }

    public int getNETWORK_STATE() {
        return NETWORK_STATE;
    }

    public String getIPV4() {
        return IPV4;
    }

    public String getIPV6() {
        return IPV6;
    }

    public String getOAID() {
        return OAID;
    }

    public String getzxid() {
        return zxid;
    }

    /**
     * Boxes the primitive field, so it returns 0, never null, when no expiry was recorded.
     */
    public Long getzxidExpiredTime() {
        return zxidExpiredTime;
    }

    public String getOAIDType() {
        return OAIDType;
    }

    public void setOAIDType(String OAIDType) {
        this.OAIDType = OAIDType;
    }

    public String getOaidMd5() {
        return oaidMd5;
    }

    /**
     * 设置并缓存 OaidMd5
     */
    public void setOaidMd5(String oaidMd5) {
        // initOAID and startOAID read this stored value back and label it cacheZXNet. Here
        // OAIDType is set to ZXNet whatever value is passed in.
        PrefsManager.getInstance().store
                .putString("oaidMd5", CryptoUtils.encryptBase64(oaidMd5));
        this.OAIDType = "ZXNet";
        this.oaidMd5 = oaidMd5;
    }
}
