/*
 * Keeps one shared set of device, app and user attributes and turns them into the flat string map
 * that log records carry. Values come from the device helper, from the JNI interface and from
 * PrefsManager, where several are stored Base64-encrypted through CryptoUtils and decrypted on
 * read. init or initM fills the fields and checks whether ua, bootMark, installTime and gid are
 * already cached; if all four are, the caller's callback runs at once, otherwise it runs after a
 * background refresh of installTime, gid and ua. getBasicInfo then takes a snapshot of the fields.
 * A second path builds a comma-separated list of app codes, either by matching the device's app
 * list against a package-to-code map or by probing which configured deep links resolve, and it is
 * gated by stored timestamps checked with DateUtils.isSameDay.
 */
package com.seldenix.ssp.ad.core.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.bean.InitConfigInfo;
import com.seldenix.ssp.ad.bean.PkgInfo;
import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.storage.PrefsManager;
import com.seldenix.ssp.ad.utils.DateUtils;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.jni_interface;
import com.seldenix.ssp.ad.codec.CryptoUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Single shared instance; all state lives in instance fields, so each caller sees whatever init,
 * initM or initCommonParams last wrote.
 */
public class SDKDeviceInfoManager {

    private static final String TAG = "SDKDeviceInfoManager";
    /**
     * Preference key for the encrypted app list; initCommonParams reads it, and getAppListIfNeeded
     * reads it whenever no fresh list is fetched.
     */
    private static final String APP_LIST_CONTEXT = "install_applist_context";
    /**
     * Key for the code list made by matching the app list against the package-to-code map;
     * getIntersectionAppList reads it as its first fallback.
     */
    private static final String APP_LIST_INTERSECTION = "appcodelist_intersection";
    /**
     * Key for the code list made by the deep-link probe in getCheckAppInstallList; it is written
     * even when the probe matched nothing.
     */
    private static final String APP_LIST_INTERSECTION_D = "appcodelist_intersection_d";
    /**
     * Time of the last app-list fetch; getAppListIfNeeded starts no new fetch while
     * DateUtils.isSameDay reports this time as today.
     */
    private static final String APP_LIST_CONTEXT_TIMESTAMP = "applist_context_timestamp";
    /**
     * Stored JSON copy of the config's package-to-code map, written by setInitConfigInfo and read
     * by getC when no config is held.
     */
    private static final String APP_LIST_DEFAULT = "app_list_default";
    /**
     * Stored JSON copy of the config's deep-link package list, used by getCheckAppInstallList when
     * the config carries none.
     */
    private static final String APP_LIST_DEFAULT_D = "app_list_default_d";
    /**
     * Time of the last deep-link probe; it gates getCheckAppInstallList the same way as the fetch
     * timestamp above.
     */
    private static final String APP_LIST_CHECK_TIMESTAMP = "applist_check_timestamp";


    //基本信息
    private String ua;
    private String cookieId;
    private String factoryName;
    private String brand;
    private String model;
    private String platform;
    private String os;
    private String osv;
    private String carrier;
    /**
     * Width and height joined with a star, for example 1080*2400, built from resolutionResult.
     */
    private String resolution;
    /**
     * Filled from the cached bootMark key or from jni_interface.GetBoot in setInitConfigInfo;
     * getBasicInfo reports at most its first 36 characters.
     */
    private String bootMark;
    /**
     * Set from jni_interface.GetUpdate only when the Build info does not flag an emulator;
     * otherwise it keeps its previous value, null on a fresh instance.
     */
    private String updateMark;
    private String birthTime;
    private String installList;
    private String language;
    private String disk;
    private String memory;
    private String timeZone;
    private String densityDpi;
    private String density;
    private String PPI;
    private String orientation;
    private String deviceType;
    private String appVersion;
    private String gid;
    /**
     * Boot moment as wall-clock time: current time minus the time elapsed since boot, passed
     * through formatAsSeconds.
     */
    private String systemStartupTime;
    private String osUpdateTime;
    private String installTime;
    //下面基本信息
    private String secondsfromgmt;
    private String countrycode;
    private String fulllanguage;
    private String startuptime;
    private String devicename;
    private String appstoreversion;
    private String hmsversion;
    private String cgid;
    private String apppackage;
    private String hwmodel;
    private String isnew;
    private String itime;
    private String onetime;
    private String sysid;
    private String aaid;
    /**
     * Pixel width at index 0 and height at index 1, set by an init path. getScreenWidthPixels and
     * getScreenHeightPixels index it directly, while getScreenAdWidth and getScreenAdHeight check
     * it for null first.
     */
    private int[] resolutionResult;
    private DisplayMetrics displayMetrics;
    private String userId;
    private String hmsAGVerCode;
    private String hmsCoverVer;

    /**
     * Copied from the init params; getBasicInfo reports it inverted under the key
     * enablePersonalized.
     */
    private boolean enablePersonalizedMode;

    private boolean enableUnderageMode;

    /**
     * Created lazily by getDeviceInfoUtil from the application context, then shared by every
     * method except initM's own reads.
     */
    private SDKGetDeviceInfoUtil deviceInfoUtil;

    private static SDKDeviceInfoManager instance;

    public void setAppstoreversion(String appstoreversion) {
        this.appstoreversion = appstoreversion;
    }

    public void setHmsversion(String hmsversion) {
        this.hmsversion = hmsversion;
    }

    public void setHmsAGVerCode(String hmsAGVerCode) {
        this.hmsAGVerCode = hmsAGVerCode;
    }

    public void setHmsCoverVer(String hmsCoverVer) {
        this.hmsCoverVer = hmsCoverVer;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SDKDeviceInfoManager getInstance() {
        if (instance == null) {
            instance = new SDKDeviceInfoManager();
        }

        return instance;
    }


    private SDKDeviceInfoManager() {
    }

    /**
     * Builds the helper from SDKApplicationUtils' context on first use, so that context has to be
     * set before the first call.
     */
    public SDKGetDeviceInfoUtil getDeviceInfoUtil() {
        if (deviceInfoUtil == null) {
            deviceInfoUtil = new SDKGetDeviceInfoUtil(SDKApplicationUtils.getInstance().getContext());
        }

        return deviceInfoUtil;
    }

    /**
     * Fills most fields synchronously from the helper and from PrefsManager, including the cached
     * ua, gid and installTime. It does not set carrier, bootMark, updateMark or the param-based
     * fields, and it starts no background refresh.
     */
    public void initCommonParams() {
        deviceInfoUtil = getDeviceInfoUtil();
        // The stored list is decrypted here; its content is whatever getAppListIfNeeded last
        // saved.
        installList = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString(APP_LIST_CONTEXT));
        ua = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString("ua"));

        cookieId = deviceInfoUtil.getCookieId();
        factoryName = deviceInfoUtil.getFactoryName();
        brand = deviceInfoUtil.getBrand();
        model = deviceInfoUtil.getModel() ;
        // Fixed values: platform code 2 and the os name; sysid below is set to 5 here, while initM
        // uses 0.
        platform = "2";
        os = "Android";
        osv = deviceInfoUtil.getOSVersion();
        resolutionResult = deviceInfoUtil.getResolution();
        // For example, a result of [1080, 2400] gives "1080*2400".
        resolution =
                resolutionResult[0] + "*" + resolutionResult[1];
        birthTime =
                deviceInfoUtil.formatAsSeconds(SystemClock.elapsedRealtime());
        language = deviceInfoUtil.getLanguage();
        disk =  deviceInfoUtil.getDiskSize();
        memory =  deviceInfoUtil.getMemorySize();
        timeZone = deviceInfoUtil.getTimeZone();
        displayMetrics =
                deviceInfoUtil.getScreenMetrics();
        // Numbers become strings by concatenation with an empty string; for example, a density of
        // 2.75 gives "2.75".
        densityDpi = displayMetrics.densityDpi + "";
        density = displayMetrics.density + "";
        PPI = displayMetrics.xdpi + "";
        orientation =
                deviceInfoUtil.getOrientation() + "";
        deviceType =
                deviceInfoUtil.getDeviceType();
        appVersion = deviceInfoUtil.getAppVersion();
        // Elapsed time since boot subtracted from the current time gives the boot moment;
        // startuptime below repeats the same computation.
        systemStartupTime =
                deviceInfoUtil.formatAsSeconds(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        osUpdateTime =
                deviceInfoUtil.formatAsSeconds(Build.TIME);
        gid = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString("gid"));
        // installTime is stored and read as plain text, unlike ua and gid, which go through
        // CryptoUtils.
        installTime = PrefsManager.getInstance().store.getString("appInstallTime");
        //下面基本信息
        secondsfromgmt =
                TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 + "";
        countrycode = deviceInfoUtil.getCountryCode();
        fulllanguage = deviceInfoUtil.getSystemFullLanguage();
        startuptime = deviceInfoUtil.formatAsSeconds(System.currentTimeMillis() - SystemClock.elapsedRealtime()) ;
        devicename = deviceInfoUtil.getDeviceName();
        cgid = "0";
        apppackage = deviceInfoUtil.getAppPackageName();
        hwmodel = Build.HARDWARE;
        // Time of this call in milliseconds, kept as a string.
        itime = System.currentTimeMillis() + "";
        isnew = deviceInfoUtil.isNewUser() + "";
        onetime = deviceInfoUtil.getOneTime();
        sysid = "5";
        aaid = deviceInfoUtil.getAAIDFromAliCloud();

    }


    /**
     * Starts the parameter load. It sets up sensitive info, carrier, the cached bootMark and the
     * user flags, then counts which of ua, bootMark, installTime and gid are still empty to decide
     * when actionAfterGetParams runs. ua, installTime and gid are non-empty here only if
     * initCommonParams or an earlier refresh already set them on this instance.
     */
    public void init(SAAllianceAdInitParams params, Context context, Runnable actionAfterGetParams) {

        deviceInfoUtil = getDeviceInfoUtil();

        // Keys still missing; each non-empty cached value removes its key, so the final size tells
        // whether the caller has to wait.
        Map<String, Boolean> uncachedKeys = new HashMap<>();
        uncachedKeys.put("ua", false);
        uncachedKeys.put("bootMark", false);
        uncachedKeys.put("installTime", false);
        uncachedKeys.put("gid", false);

        try {
            // Runs first; getBasicInfo later merges this manager's map into every snapshot.
            SDKSensitiveInfoManager.getInstance().init(params);
            carrier = deviceInfoUtil.getCarrierNew();
            bootMark = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString("bootMark"));

            // On devices that the Build info flags as emulators, updateMark is left unchanged.
            if (!getDeviceInfoUtil().isEmulatorByBuildInfo()) {
                updateMark = jni_interface.GetUpdate();
            }

            // Without params, the user id and both mode flags keep their previous values, which
            // are null and false on a fresh instance.
            if (params != null) {
                userId = params.getUserId();
                enablePersonalizedMode = params.isEnablePersonalized();
                enableUnderageMode = params.isEnableUnderageMode();
            }

            if (!TextUtils.isEmpty(ua)) {
                uncachedKeys.remove("ua");
            }

            if (!TextUtils.isEmpty(bootMark)) {
                uncachedKeys.remove("bootMark");
            }

            if (!TextUtils.isEmpty(installTime)) {
                uncachedKeys.remove("installTime");
            }

            if (!TextUtils.isEmpty(gid)) {
                uncachedKeys.remove("gid");
            }
        } catch (Exception exception) {
            // Any failure above is logged and reported, and the key count below still runs, so the
            // callback is still reached by one of the two paths.
            Logger.logException(TAG, "get params error...", exception);

            SDKLogReporter.getInstance().push(SDKLogRecord.buildErrorRecord(exception, "004", "SDKDeviceInfoManager_001"));
        }

        // For example, if ua and gid are cached but bootMark and installTime are empty, the count
        // is 2 and the caller waits for the refresh; with all four cached it is 0 and the callback
        // runs at once.
        int requestNum = uncachedKeys.size();
        if (requestNum == 0) {
            actionAfterGetParams.run();
        }

        // When the count is 0 the callback has already run above and must not run a second time.
        // The background refresh always runs, even when every value came from the cache. This
        // keeps the stored ua, installTime and gid current for the next start.
        asyncGetBasicInfo(params, () -> {
            Logger.logDebug(TAG, "async finish: " + uncachedKeys);
            if (requestNum != 0) {
                actionAfterGetParams.run();
            }
        });
    }


    /**
     * Keeps the config and stores its package-to-code map (getC) and deep-link list (getD)
     * encrypted, so later starts can use them before a config arrives. When the boot-id flag
     * equals 1 and the device is not flagged as an emulator, it also fetches a new bootMark
     * through JNI and stores it encrypted. It reads the deviceInfoUtil field directly, so an init
     * path has to create the helper first.
     */
    public void setInitConfigInfo(InitConfigInfo initConfigInfo) {
        this.initConfigInfo = initConfigInfo;
        // A null config or a missing part leaves the stored copy as it was instead of clearing it.
        if (initConfigInfo != null && initConfigInfo.getC() != null) {
            PrefsManager.getInstance().store.putString(APP_LIST_DEFAULT, CryptoUtils.encryptBase64(new Gson().toJson(initConfigInfo.getC())));
        }

        if (initConfigInfo != null && initConfigInfo.getD() != null) {
            PrefsManager.getInstance().store.putString(APP_LIST_DEFAULT_D, CryptoUtils.encryptBase64(new Gson().toJson(initConfigInfo.getD())));
        }

        Logger.logInfo(TAG, "是否获取boot_id " + SDKManager.getInstance().getBootIdEnable() + " " + (SDKManager.getInstance().getBootIdEnable() == 1 ? " 获取 " : " 不获取 ") + "本地是否存在boot_id " + PrefsManager.getInstance().store.getString("bootMark"));
        // The new bootMark replaces the field at once, so the next getBasicInfo call reports it.
        if (!deviceInfoUtil.isEmulatorByBuildInfo() && SDKManager.getInstance().getBootIdEnable() == 1) {
            bootMark = jni_interface.GetBoot();
            Logger.logInfo(TAG, "更新boot_id " + bootMark);
            PrefsManager.getInstance().store.putString("bootMark", CryptoUtils.encryptBase64(bootMark));
        }
    }


    /**
     * Passes the installed-app list string to consumer. A fresh async fetch happens only when the
     * host allows it through canUseInstallAppList, the config's B value equals 1 and the last
     * fetch time is not today. Otherwise the stored list is decrypted and passed on synchronously,
     * before this method returns.
     */
    public void getAppListIfNeeded(ResultConsumer<String> consumer) {
        long timestamp = PrefsManager.getInstance().store.getLong(APP_LIST_CONTEXT_TIMESTAMP, 0L);

        if (SAAllianceAdInitParams.canUseInstallAppList &&
                initConfigInfo != null && initConfigInfo.getB() != null
                && Objects.equals(initConfigInfo.getB(), 1)
                && !DateUtils.isSameDay(timestamp)) {
            try {
                getDeviceInfoUtil().getSimpleAppListStringAsync(new ResultConsumer<String>() {
                    @Override
                    public void accept(String s) {
                        // An empty fetch result falls back to the stored list, and the stored list
                        // is not overwritten.
                        if (TextUtils.isEmpty(s)) {
                            installList = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString(APP_LIST_CONTEXT));

                        } else {
                            installList = s;
                            // Only a non-empty fresh list is reported and saved encrypted.
                            reportAppList(s);
                            PrefsManager.getInstance().store.putString(APP_LIST_CONTEXT, CryptoUtils.encryptBase64(installList));

                        }
                        consumer.accept(installList);

                        // The timestamp is written after the consumer runs, for empty results too,
                        // so an empty fetch still blocks another fetch that day; if the consumer
                        // throws, this write is skipped.
                        PrefsManager.getInstance().store.putLong(APP_LIST_CONTEXT_TIMESTAMP, System.currentTimeMillis());
                    }
                });
            } catch (Exception exception) {
                // Only errors thrown while starting the fetch land here, and in that case this
                // method does not call consumer.
                SDKLogReporter.getInstance().push(SDKLogRecord.buildErrorRecord(exception, "001", "SDKDeviceInfoManager_002"));
            }

        } else {
            installList = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString(APP_LIST_CONTEXT));
            consumer.accept(installList);
        }


    }

    /**
     * Sends the list, together with a basic-info snapshot, at most once per day as tracked by the
     * initsdkdatetime timestamp; a stored value of 0 means it was never sent and always lets the
     * report through. The timestamp is updated only after a non-empty list was pushed.
     */
    private void reportAppList(String s) {
        long lastLogTime = PrefsManager.getInstance().store.getLong("initsdkdatetime", 0);
        if (lastLogTime > 0 && DateUtils.isSameDay(lastLogTime)) {
            return;
        }

        if (!TextUtils.isEmpty(s)) {
            Map<String, String> basicInfo = getBasicInfo();
            // getBasicInfo returns a new map on each call, so adding installedapplist here does
            // not touch the manager's fields.
            basicInfo.put("installedapplist", s);
            SDKLogRecord logRecord = new SDKLogRecord(SDKLogStage.YTAdSDKReportAppListStage, null, basicInfo, null, null);
            SDKLogReporter.getInstance().push(logRecord);

            //更新时间戳
            PrefsManager.getInstance().store.putLong("initsdkdatetime", System.currentTimeMillis());
        }

    }


    /**
     * Cached comma-separated code list; once it is non-empty, getAppCodeList returns it without
     * computing it again.
     */
    private String intersectionAppList;
    /**
     * List decrypted from the older storage keys by getAppList, cached after the first non-empty
     * read.
     */
    private String intersectionOldAppList;

    /**
     * Latest config from setInitConfigInfo; while it is null, the fetch and probe gates stay
     * closed.
     */
    private InitConfigInfo initConfigInfo;

    /**
     * Returns the cached code list and computes it through getIntersectionAppList only while the
     * cache is empty; an empty result is computed again on the next call.
     */
    public String getAppCodeList() {
        if (!TextUtils.isEmpty(intersectionAppList)) {
            return intersectionAppList;
        }

        intersectionAppList = getIntersectionAppList();

        return intersectionAppList;
    }

    /**
     * Returns the older-format list only when no code list is available; a non-empty code list
     * makes this return an empty string. Otherwise it reads two legacy keys in order, the second
     * only when the first gives nothing, and caches the result.
     */
    public String getAppList() {
        String appcodeList = getAppCodeList();
        if (!TextUtils.isEmpty(appcodeList)) {
            return "";
        }

        if (!TextUtils.isEmpty(intersectionOldAppList)) {
            return intersectionOldAppList;
        }

        // Without an application context it returns an empty string before reading storage.
        if (SDKApplicationUtils.getInstance().getContext() == null) {
            return "";
        }

        try {
            if (TextUtils.isEmpty(intersectionOldAppList)) {
                intersectionOldAppList = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString("yt_sdk_2_intersection_list"));
            }

            if (TextUtils.isEmpty(intersectionOldAppList)) {
                intersectionOldAppList = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString("applist_intersection"));

            }
        } catch (Exception e) {
            SDKLogRecord logRecord = SDKLogRecord.buildErrorRecord(e, "004", TAG + " 003: ");
            SDKLogReporter.getInstance().push(logRecord);
        }

        return intersectionOldAppList;
    }

    /**
     * Computes the code list. The first call flips SDKManager.preGetInstallList and requests the
     * app list; each installed packageName found in the map from getC, or in
     * SDKManager.defaultRequestAppList when getC gives null, adds its code. This call returns what
     * is available right away: the field, then the stored intersection, then the deep-link probe.
     * When the list comes from storage, the callback runs synchronously and may already have set
     * the field before those fallbacks.
     */
    public String getIntersectionAppList() {
        if (!SDKManager.preGetInstallList) {
            // The flag is set before the request, so later calls, including those made before the
            // callback runs, do not start another request.
            SDKManager.preGetInstallList = true;
            getAppListIfNeeded(new ResultConsumer<String>() {
                @Override
                public void accept(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        List<String> intersectionAppList = new ArrayList<>();
                        Map<String, String> c = getC();
                        // The list is parsed as a JSON array of string maps; a parse failure gives
                        // null, and the callback then returns without changing the field.
                        List<Map<String, String>> appInstallList = parseJsonAsMapList(s);

                        if (appInstallList == null || appInstallList.isEmpty()) {
                            return;
                        }

                        // 默认服务端下发 code
                        if (c == null) {
                            // For example, installed entries a.b and c.d, where only a.b appears
                            // in defaultRequestAppList with code 12, give "12".
                            for (Map<String, String> p : appInstallList) {
                                if (p.containsKey("packageName")) {
                                    String packageName = p.get("packageName");
                                    if (SDKManager.defaultRequestAppList.containsKey(packageName)) {
                                        intersectionAppList.add(SDKManager.defaultRequestAppList.get(packageName).getCode());
                                    }
                                }
                            }

                            // This default branch sets only the field; it does not write
                            // APP_LIST_INTERSECTION the way the map branch below does.
                            SDKDeviceInfoManager.this.intersectionAppList = joinList(intersectionAppList, ",");
                            return;
                        }


                        // 下发的map
                        for (Map<String, String> p : appInstallList) {
                            if (p.containsKey("packageName")) {
                                String packageName = p.get("packageName");
                                if (c.containsKey(packageName)) {
                                    intersectionAppList.add(c.get(packageName));
                                }
                            }
                        }

                        // An empty match still overwrites both the field and the stored value with
                        // an empty string.
                        SDKDeviceInfoManager.this.intersectionAppList = joinList(intersectionAppList, ",");

                        // 存储到本地
                        PrefsManager.getInstance().store.putString(APP_LIST_INTERSECTION, CryptoUtils.encryptBase64(SDKDeviceInfoManager.this.intersectionAppList));

                    }
                }
            });

        }

        // 没有拿到下发返回的缓存直接计算下发的列表结果
        if(TextUtils.isEmpty(intersectionAppList)) {
            // Falls back to the last stored match result while the field is still empty.
            intersectionAppList = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString(APP_LIST_INTERSECTION));
        }

        if (TextUtils.isEmpty(intersectionAppList)) {
            // Last fallback is the deep-link probe, which itself returns the stored probe result
            // when its gate is closed.
            intersectionAppList = getCheckAppInstallList();
        }
        return intersectionAppList;
    }

    /**
     * Finds which configured apps can handle their deep link. When the same gate as the app-list
     * fetch is open and no probe has run today, it takes the package list from the config, then
     * from the stored copy, then from SDKManager.defaultRequestAppList. It resolves an ACTION_VIEW
     * intent for each entry's dpHead and joins the codes of the entries that resolve; otherwise it
     * returns the stored probe result.
     */
    public String getCheckAppInstallList() {
        long lastCheckTimestamp = PrefsManager.getInstance().store.getLong(APP_LIST_CHECK_TIMESTAMP, 0);
        if (SAAllianceAdInitParams.canUseInstallAppList &&
                initConfigInfo != null && initConfigInfo.getB() != null
                && Objects.equals(initConfigInfo.getB(), 1)
                && !DateUtils.isSameDay(lastCheckTimestamp)) {
            List<PkgInfo> d = null;
            if (initConfigInfo != null && initConfigInfo.getD() != null && !initConfigInfo.getD().isEmpty()) {
                d = initConfigInfo.getD();
            }


            // The stored copy is used only when the config has no non-empty list; a copy that
            // fails to parse is reported, and the default table is used instead.
            if (d == null || d.isEmpty()) {
                String style = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString(APP_LIST_DEFAULT_D));
                if (!TextUtils.isEmpty(style)) {
                    try {
                        d = new Gson().fromJson(
                                style,
                                new TypeToken<List<PkgInfo>>() {
                                }.getType()
                        );
                    } catch (Exception exception) {
                        SDKLogRecord logRecord = SDKLogRecord.buildErrorRecord(exception, "004", TAG + " 002: ");
                        SDKLogReporter.getInstance().push(logRecord);
                    }
                }
            }

            if (d == null || d.isEmpty()) {
                d = new ArrayList<>(SDKManager.defaultRequestAppList.values());
            }


            // The timestamp is written before the probe runs, so a probe that fails partway still
            // counts as today's probe.
            PrefsManager.getInstance().store.putLong(APP_LIST_CHECK_TIMESTAMP, System.currentTimeMillis());


            StringBuilder appInstallListStrB = new StringBuilder();

            // Each entry is probed on its own; an exception for one entry, such as Uri.parse on a
            // null dpHead, is printed and that entry is skipped.
            for (PkgInfo pkgInfo : d) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(pkgInfo.getDpHead()));
                    // 新起一个任务栈
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (SDKApplicationUtils.getInstance().getContext() != null) {
                        // resolveActivity returns null when no installed activity handles the URI,
                        // so only entries that resolve add their code.
                        if (intent.resolveActivity(SDKApplicationUtils.getInstance().getContext().getPackageManager()) != null) {
                            appInstallListStrB.append(pkgInfo.getCode()).append(",");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // For example, codes 3 and 7 build "3,7,", and trimming gives "3,7". With no matches
            // the field keeps its previous value, while an empty string is still stored.
            if (appInstallListStrB.length() > 1) { // 如果有数据，移除最后一个分隔符
                appInstallListStrB.deleteCharAt(appInstallListStrB.length() - 1);
                intersectionAppList = appInstallListStrB.toString();
            }

            // 存储到本地
            PrefsManager.getInstance().store.putString(APP_LIST_INTERSECTION_D, CryptoUtils.encryptBase64(appInstallListStrB.toString()));

        } else {
            // When the gate is closed, the stored probe result replaces the field, even if that
            // result is empty.
            intersectionAppList = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString(APP_LIST_INTERSECTION_D));
        }

        return intersectionAppList;
    }

    // 解析JSON字符串为Map列表
    private List<Map<String, String>> parseJsonAsMapList(String jsonString) {
        // Returns null on malformed JSON; the only caller treats null like an empty list and
        // stops.
        try {
            Type type = new TypeToken<List<Map<String, String>>>() {
            }.getType();
            return new Gson().fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Package-name-to-code map, taken from the live config first and then from the stored copy. It
     * is null when neither exists or the copy fails to parse, which sends the caller to the
     * default table.
     */
    private Map<String, String> getC() {
        if (initConfigInfo != null && initConfigInfo.getC() != null) {
            return initConfigInfo.getC();
        }
        Map<String, String> c;
        String style = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString(APP_LIST_DEFAULT));
        try {
            if (TextUtils.isEmpty(style)) {
                c = null;
            } else {
                c = new Gson().fromJson(
                        style,
                        new TypeToken<Map<String, String>>() {
                        }.getType()
                );
            }

        } catch (Exception exception) {
            SDKLogRecord logRecord = SDKLogRecord.buildErrorRecord(exception, "004", TAG + " 001: ");
            SDKLogReporter.getInstance().push(logRecord);
            c = null;
        }

        return c;
    }

    // 连接列表
    private static String joinList(List<String> list, String delimiter) {
        // For example, [a, b, c] with "," gives "a,b,c"; an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i != list.size() - 1) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }


    /**
     * Runs two refresh jobs on the shared pool through SDKConcurrentExecutor with 1500, passing
     * the same runnable in both callback positions. Each job overwrites its fields and stored
     * values before it signals done. The params argument is not read here.
     */
    private void asyncGetBasicInfo(SAAllianceAdInitParams params, Runnable actionAfterGetParams) {

        // 创建任务列表
        List<SDKConcurrentExecutor.Job> jobs = new ArrayList<>();

        // 异步任务 1
        SDKConcurrentExecutor.Job installTimeAndGidJob = (done) -> {
            // installTime is stored plain and gid encrypted, matching how the init paths read them
            // back on the next start.
            SDKThreadDispatcher.getInstance().getPool().execute(() -> {
                installTime = deviceInfoUtil.getAppInstallTime();
                PrefsManager.getInstance().store.putString("appInstallTime", installTime);
                gid = deviceInfoUtil.getChannelID();
                PrefsManager.getInstance().store.putString("gid", CryptoUtils.encryptBase64(gid));
                done.run();
            });
        };

        // 异步任务 2
        SDKConcurrentExecutor.Job uaJob = (done) -> {
            SDKThreadDispatcher.getInstance().getPool().execute(() -> {
                // The fresh ua replaces the cached value for this run and is saved for the next
                // start.
                ua = deviceInfoUtil.getUserAgent();
                PrefsManager.getInstance().store.putString("ua", CryptoUtils.encryptBase64(ua));
                done.run();
            });
        };

        jobs.add(installTimeAndGidJob);
        jobs.add(uaJob);

        new SDKConcurrentExecutor(jobs, actionAfterGetParams, 1500, actionAfterGetParams).execute();
    }

    /**
     * Builds a new map from the current field values on each call, so values still being refreshed
     * in the background appear as their cached or null state. The sensitive-info map is merged
     * last, so any key it shares with the entries above replaces them.
     */
    public Map<String, String> getBasicInfo() {
        return new HashMap<String, String>() {{
            put("sysid", sysid);
            put("cookieid", cookieId);
            put("onetime", onetime);
            put("isnew", isnew);
            put("userId", userId);
            put("hmsCoreVer", hmsCoverVer);
            put("hmsAGVerCode", hmsAGVerCode);
            // idfa is always sent empty, with status "0".
            put("idfa", "");
            put("idfastatus", "0");
            put("make", factoryName);
            put("brand", brand);
            put("model", model);
            put("platform", platform);
            put("os", os);
            put("osv", osv);
            put("ua", ua);
            put("resolution", resolution);
            put("secondsfromgmt", secondsfromgmt);
            put("hwmodel", hwmodel);
            put("countrycode", countrycode);
            put("language", language);
            put("fulllanguage", fulllanguage);
            put("birthtime", birthTime);
            // Reports only the first 36 characters of bootMark; shorter values and null pass
            // through unchanged.
            put("bootmark", bootMark != null && bootMark.length() > 36 ? bootMark.substring(0, 36) : bootMark);
            put("boottime", systemStartupTime);
            put("osupdatetime", osUpdateTime);
            put("startuptime", startuptime);
            put("timezone", timeZone);
            put("updatemark", updateMark);
            put("orientation", orientation);
            put("memory", memory);
            put("disk", disk);
            put("devicetype", deviceType);
            put("devicename", devicename);
            put("density", density);
            put("installTime", installTime);
            put("appstoreversion", appstoreversion);
            put("dpi", densityDpi);
            put("hmsversion", hmsversion);
            put("ppi", PPI);

            //增加sdk的版本
            put("ver", appVersion);
            put("sdkver", SDKManager.getVersion());

            //增加代理渠道号
            put("gid", gid);
            put("cgid", cgid);
            put("apppackage", apppackage);

            // 添加是否开启个性化推荐配置，值标识含义与 ENABLE_PERSONALIZED 下发字段含义相反，0 为开启个性化推荐，1 为关闭个性化推荐
            put("enablePersonalized", enablePersonalizedMode ? "0" : "1");

            // 添加是否为特殊人群
            put("enableUnderage", enableUnderageMode ? "1" : "0");

            // Merged after every fixed entry, so its values win on any duplicate key.
            putAll(SDKSensitiveInfoManager.getInstance().getSensitiveInfo());
        }};
    }

    public String getUa() {
        return ua;
    }

    public String getCookieId() {
        return cookieId;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOs() {
        return os;
    }

    public String getOsv() {
        return osv;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getResolution() {
        return resolution;
    }

    public String getBootMark() {
        return bootMark;
    }

    public String getUpdateMark() {
        return updateMark;
    }

    public String getBirthTime() {
        return birthTime;
    }

    public String getInstallList() {
        return installList;
    }

    public String getLanguage() {
        return language;
    }

    public String getDisk() {
        return disk;
    }

    public String getMemory() {
        return memory;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getDensityDpi() {
        return densityDpi;
    }

    public String getDensity() {
        return density;
    }

    public String getPPI() {
        return PPI;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getGid() {
        return gid;
    }

    public String getSystemStartupTime() {
        return systemStartupTime;
    }

    public String getOsUpdateTime() {
        return osUpdateTime;
    }

    public String getInstallTime() {
        return installTime;
    }

    public String getSysid() {
        return sysid;
    }

    public String getAaid(){
        return aaid;
    }

    public String getSecondsfromgmt() {
        return secondsfromgmt;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public String getFulllanguage() {
        return fulllanguage;
    }

    public String getStartuptime() {
        return startuptime;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getAppstoreversion() {
        return appstoreversion;
    }

    public String getHmsversion() {
        return hmsversion;
    }

    public String getCgid() {
        return cgid;
    }

    public String getApppackage() {
        return apppackage;
    }

    public String getHwmodel() {
        return hwmodel;
    }

    public String getIsnew() {
        return isnew;
    }

    public String getItime() {
        return itime;
    }

    public String getOnetime() {
        return onetime;
    }

    /**
     * Both pixel getters index resolutionResult directly, so an init path has to fill it first.
     */
    public int getScreenWidthPixels() {
        return resolutionResult[0];
    }

    public int getScreenHeightPixels() {
        return resolutionResult[1];
    }

    /**
     * Prefers the display metrics, then falls back to resolutionResult, then to 0 when neither is
     * set; getScreenAdHeight uses the same order.
     */
    public int getScreenAdWidth() {
        return displayMetrics != null ? displayMetrics.widthPixels : (resolutionResult != null && resolutionResult.length > 1 ? resolutionResult[0] : 0);
    }

    public int getScreenAdHeight() {
        return displayMetrics != null ? displayMetrics.heightPixels : (resolutionResult != null && resolutionResult.length > 1 ? resolutionResult[1] : 0);
    }

    public boolean isEnablePersonalizedMode() {
        return enablePersonalizedMode;
    }

    public boolean isEnableUnderageMode(){
        return enableUnderageMode;
    }

    @Override
    public String toString() {
        // The output includes every collected field, including ua, ids and the install list.
        return "SDKDeviceInfoManager{" +
                "ua='" + ua + '\'' +
                ", cookieId='" + cookieId + '\'' +
                ", factoryName='" + factoryName + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", platform='" + platform + '\'' +
                ", os='" + os + '\'' +
                ", osv='" + osv + '\'' +
                ", carrier='" + carrier + '\'' +
                ", resolution='" + resolution + '\'' +
                ", bootMark='" + bootMark + '\'' +
                ", updateMark='" + updateMark + '\'' +
                ", birthTime='" + birthTime + '\'' +
                ", installList='" + installList + '\'' +
                ", language='" + language + '\'' +
                ", disk='" + disk + '\'' +
                ", memory='" + memory + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", densityDpi='" + densityDpi + '\'' +
                ", density='" + density + '\'' +
                ", PPI='" + PPI + '\'' +
                ", orientation='" + orientation + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", gid='" + gid + '\'' +
                ", systemStartupTime='" + systemStartupTime + '\'' +
                ", osUpdateTime='" + osUpdateTime + '\'' +
                ", installTime='" + installTime + '\'' +
                ", secondsfromgmt='" + secondsfromgmt + '\'' +
                ", countrycode='" + countrycode + '\'' +
                ", fulllanguage='" + fulllanguage + '\'' +
                ", startuptime='" + startuptime + '\'' +
                ", devicename='" + devicename + '\'' +
                ", appstoreversion='" + appstoreversion + '\'' +
                ", hmsversion='" + hmsversion + '\'' +
                ", cgid='" + cgid + '\'' +
                ", apppackage='" + apppackage + '\'' +
                ", hwmodel='" + hwmodel + '\'' +
                ", isnew='" + isnew + '\'' +
                ", itime='" + itime + '\'' +
                ", onetime='" + onetime + '\'' +
                ", sysid='" + sysid + '\'' +
                ", aaid='" + aaid + '\'' +
                ", resolutionResult=" + Arrays.toString(resolutionResult) +
                ", displayMetrics=" + displayMetrics +
                ", userId='" + userId + '\'' +
                ", hmsAGVerCode='" + hmsAGVerCode + '\'' +
                ", hmsCoverVer='" + hmsCoverVer + '\'' +
                ", deviceInfoUtil=" + deviceInfoUtil +
                '}';
    }

    /**
     * Param-free variant of init. It builds its own helper from the given context, fills every
     * field at once, sets sysid to 0 and leaves the user id, mode flags and sensitive info
     * untouched. The callback rule matches init: run now when ua, bootMark, installTime and gid
     * are all cached, otherwise after the refresh, which uses the shared helper rather than the
     * local one.
     */
    public void initM(Context context, Runnable actionAfterGetParams){
        // This local helper shadows the field; only the direct reads in this method use it.
        SDKGetDeviceInfoUtil deviceInfoUtil = new SDKGetDeviceInfoUtil(context);

        Map<String, Boolean> uncachedKeys = new HashMap<>();
        uncachedKeys.put("ua", false);
        uncachedKeys.put("bootMark", false);
        uncachedKeys.put("installTime", false);
        uncachedKeys.put("gid", false);

        try {
            ua = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString("ua"));
            cookieId = deviceInfoUtil.getCookieId();
            factoryName = deviceInfoUtil.getFactoryName();
            brand = deviceInfoUtil.getBrand();
            model = deviceInfoUtil.getModel() ;
            platform = "2";
            os = "Android";
            osv = deviceInfoUtil.getOSVersion();
            carrier = deviceInfoUtil.getCarrierNew();
            resolutionResult = deviceInfoUtil.getResolution();
            resolution =
                    resolutionResult[0] + "*" + resolutionResult[1];
            bootMark = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString("bootMark"));
            // The emulator check goes through the shared helper, which also creates that helper if
            // it does not exist yet.
            if (!getDeviceInfoUtil().isEmulatorByBuildInfo()) {
                updateMark = jni_interface.GetUpdate();
            }
            birthTime =
                    deviceInfoUtil.formatAsSeconds(SystemClock.elapsedRealtime());
            language = deviceInfoUtil.getLanguage();
            disk =  deviceInfoUtil.getDiskSize();
            memory =  deviceInfoUtil.getMemorySize();
            timeZone = deviceInfoUtil.getTimeZone();
            displayMetrics =
                    deviceInfoUtil.getScreenMetrics();
            densityDpi = displayMetrics.densityDpi + "";
            density = displayMetrics.density + "";
            PPI = displayMetrics.xdpi + "";
            orientation =
                    deviceInfoUtil.getOrientation() + "";
            deviceType =
                    deviceInfoUtil.getDeviceType();
            appVersion = deviceInfoUtil.getAppVersion();
            gid = CryptoUtils.decryptBase64(PrefsManager.getInstance().store.getString("gid"));
            systemStartupTime =
                    deviceInfoUtil.formatAsSeconds(System.currentTimeMillis() - SystemClock.elapsedRealtime());
            osUpdateTime =
                    deviceInfoUtil.formatAsSeconds(Build.TIME);
            installTime = PrefsManager.getInstance().store.getString("appInstallTime");
            //下面基本信息
            secondsfromgmt =
                    TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 + "";
            countrycode = deviceInfoUtil.getCountryCode();
            fulllanguage = deviceInfoUtil.getSystemFullLanguage();
            startuptime = deviceInfoUtil.formatAsSeconds(System.currentTimeMillis() - SystemClock.elapsedRealtime()) ;
            devicename = deviceInfoUtil.getDeviceName();
            cgid = "0";
            apppackage = deviceInfoUtil.getAppPackageName();
            hwmodel = Build.HARDWARE;
            itime = System.currentTimeMillis() + "";
            isnew = deviceInfoUtil.isNewUser() + "";
            onetime = deviceInfoUtil.getOneTime();
            // sysid is 0 here, while initCommonParams sets 5.
            sysid = "0";
            aaid = deviceInfoUtil.getAAIDFromAliCloud();


            if (!TextUtils.isEmpty(ua)) {
                uncachedKeys.remove("ua");
            }

            if (!TextUtils.isEmpty(bootMark)) {
                uncachedKeys.remove("bootMark");
            }

            if (!TextUtils.isEmpty(installTime)) {
                uncachedKeys.remove("installTime");
            }

            if (!TextUtils.isEmpty(gid)) {
                uncachedKeys.remove("gid");
            }
        } catch (Exception exception) {
            Logger.logException(TAG, "get params error...", exception);

            SDKLogReporter.getInstance().push(SDKLogRecord.buildErrorRecord(exception, "004", "SDKDeviceInfoManager_001"));
        }

        // Same rule as in init: a count of 0 runs the callback now, and the refresh callback below
        // then skips it.
        int requestNum = uncachedKeys.size();
        if (requestNum == 0) {
            actionAfterGetParams.run();
        }

        // Passes null params, which the refresh jobs never read.
        asyncGetBasicInfo(null, () -> {
            Logger.logDebug(TAG, "async finish: " + uncachedKeys);
            if (requestNum != 0) {
                actionAfterGetParams.run();
            }
        });
    }

}
