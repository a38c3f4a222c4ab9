/*
 * Gathers device, network, app and locale facts from Android system services, Build fields,
 * preferences and the app's own APK, and returns each as a string, number or array for callers to
 * assemble. Most public getters wrap their work in try/catch, pass failures to reportErrorMsg with
 * error code "004", and return a fallback such as "", "0", "dev", null or a zeroed array instead
 * of throwing. Context-based lookups go through getContext, which fills the held context lazily
 * from SDKApplicationUtils when none was passed in. Two values persist in PrefsManager across
 * runs, a cookie id and a first-seen timestamp, and each is created on its first read.
 * getDeviceType caches its answer in instance fields, so each instance computes it at most once
 * after a success.
 */
package com.seldenix.ssp.ad.core.internal;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.seldenix.ssp.ad.compat.CompatActivityBridge;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.storage.PrefsManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKGetDeviceInfoUtil {

    private final String TAG = "SDKGetDeviceInfoUtil";

    private static final String HUAWEI_APPSTORE_PN = "com.huawei.appmarket";
    private static final String HONOR_APPSTORE_PN = "com.hihonor.appmarket";
    private static final String XIAOMI_APPSTORE_PN = "com.xiaomi.market";
    private static final String HEYTAP_APPSTORE_PN = "com.heytap.market";
    private static final String OPPO_APPSTORE_PN = "com.oppo.market";
    private static final String VIVO_APPSTORE_PN = "com.bbk.appstore";
    private static final String ONEPLUS_APPSTORE_PN = "com.oneplus.market";

    /**
     * May be null at construction; getContext replaces it on first use, and the replacement is
     * kept for every later call on this instance.
     */
    private Context context;

    public SDKGetDeviceInfoUtil(Context context) {
        this.context = context;
    }

    /**
     * Tries the held context, then the SDK's stored context, then its application, in that order.
     * If all three are null it returns null, and the caller's next dereference throws.
     */
    private Context getContext(){
        if(context==null){
            context=SDKApplicationUtils.getInstance().getContext();
        }
        if(context==null){
            context=SDKApplicationUtils.getInstance().getApplication();
        }
        return context;
    }

    /**
     * Builds an error record with code "004" and a message made of a fixed class prefix plus the
     * caller's label, then queues it on the shared reporter.
     */
    private void reportErrorMsg(Exception e,String message){
        SDKLogRecord logRecord=SDKLogRecord.buildErrorRecord(e,"004","SDKGetDeviceInfoUtil: an error occurred when "+message);
        SDKLogReporter.getInstance().push(logRecord);
    }

    // 获取 Android ID
    public String getAndroidId(){
        // Returns "" only when the lookup throws; a null from the settings provider is passed
        // through unchanged.
        try {
            return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            reportErrorMsg(e,"getAndroidId...");
        }
        return "";
    }

    // 是否为保留地址（任意地址、链路本地地址或回环地址）
    private boolean isReservedAddr(InetAddress inetAddr) {
        return inetAddr.isAnyLocalAddress() || inetAddr.isLinkLocalAddress() || inetAddr.isLoopbackAddress();
    }

    // 获取第一个非回环的 IPv4 地址
    private String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet.hasMoreElements(); ) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            reportErrorMsg(e,"getLocalIp...");
        }
        return "0.0.0.0";
    }

    public String getUserAgent(){
        String userAgent =null;
        try {
            // The WebView default is tried first; if it throws, the JVM's http.agent property is
            // used. If that property is also null, requireNonNull below throws a
            // NullPointerException, which is not caught in this method.
            userAgent = WebSettings.getDefaultUserAgent(getContext());
        }catch (Exception e){
            reportErrorMsg(e,"getUserAgent...");
            userAgent = System.getProperty("http.agent");
        }

        // 将不可打印字符转义为 \\uXXXX
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = Objects.requireNonNull(userAgent).length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getCookieId(){
        try {
            // The id is created once and stored under "cookieid", so it stays the same across runs
            // until preferences are cleared. A new value is the 32 hex digits of a random UUID
            // with its dashes removed, then "_" and the current epoch milliseconds.
            String cookieId = PrefsManager.getInstance().store.getString("cookieid");
            if (cookieId == null || cookieId.isEmpty()) {
                cookieId = UUID.randomUUID().toString().replace("-", "") + "_" + System.currentTimeMillis();
                PrefsManager.getInstance().store.putString("cookieid", cookieId);
            }
            return cookieId;
        }catch (Exception e){
            reportErrorMsg(e,"getCookieId...");
        }
        return "";
    }

    // 获取以太网 MAC 地址
    public String getEthernetMacAddress(){
        String mac=null;
        try{
            // Uses the interface that owns the first non-loopback IPv4 address from
            // getLocalInetAddress. A null address or a null hardware address ends in the catch,
            // which reports the error and leaves the result null.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(this.getLocalInetAddress());
            byte[] macBytes = networkInterface.getHardwareAddress();
            StringBuffer macText = new StringBuffer();
            for (int i = 0; i < macBytes.length; i++) {
                if (i != 0) {
                    macText.append(':');
                }
                // Each byte is masked to 0–255 and printed as two hex digits; a single digit gets
                // a leading "0" (the int 0 concatenated with the string). For example, bytes 0x0A
                // and 0xFF give "0A:FF" after upper-casing.
                String s = Integer.toHexString(macBytes[i]  & 0xFF);
                macText.append(s.length()==1 ? 0 + s : s);
            }
            mac= macText.toString().toUpperCase();
        }catch (Exception e){
            reportErrorMsg(e,"getEthernetMacAddress...");
        }
        return mac;
    }

    // 获取IPV4地址
    public InetAddress getLocalInetAddress() {
        // Unlike getLocalIp, an address counts as IPv4 here when its text has no ':', and the
        // InetAddress object itself is returned. Only SocketException is caught, so other
        // exceptions reach the caller.
        InetAddress ip = null;
        try {
            // 列举
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                // 是否还有元素
                NetworkInterface ni = networkInterfaces.nextElement();
                // 得到下一个元素
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                // 得到一个ip地址的列举
                while (addresses.hasMoreElements()) {
                    ip = addresses.nextElement();
                    if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":")) {
                        break;
                    }
                    else {
                        // Resetting to null after each rejected address lets the outer check stop
                        // only on a real match; if every address is rejected the method returns
                        // null.
                        ip = null;
                    }
                }
                if (ip != null) {
                    break;
                }
            }
        }
        catch (SocketException e) { reportErrorMsg(e,"getLocalInetAddress...");
        }
        return ip;
    }

    @SuppressLint("SoonBlockedPrivateApi")
    public String getBluetoothAddress(){
        try {
            // Reads the adapter's private mService field by reflection and calls getAddress on it.
            // The result is null when the field holds null, when the call returns a non-String, or
            // when any step throws, including a null adapter on a device without Bluetooth; thrown
            // errors are also reported.
            BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
            Field field=bluetoothAdapter.getClass().getDeclaredField("mService");
            field.setAccessible(true);
            Object serviceObj=field.get(bluetoothAdapter);
            if(serviceObj==null){
                return null;
            }
            Method method=serviceObj.getClass().getMethod("getAddress");
            Object result=   method.invoke(serviceObj);
            // check the value type
            if (!(result instanceof String)) {
                return null;
            }
            return  (String)result;
        }catch (Exception e){
            reportErrorMsg(e,"getBluetoothAddress...");
        }
        return null;
    }

    public String getFactoryName(){
        try {
            return Build.MANUFACTURER;
        }catch (Exception e){
            reportErrorMsg(e,"getFactoryName...");
        }
        return "";
    }

    public String getBrand() {
        try {
            return  Build.BRAND;
        }catch (Exception e){
            reportErrorMsg(e,"getBrand...");
        }
        return "";
    }

    public String getModel() {
        try {
            return Build.MODEL;
        }catch (Exception e){
            reportErrorMsg(e,"getModel...");
        }
        return "";
    }

    public String getOSVersion() {
        try {
            return Build.VERSION.RELEASE;
        }catch (Exception e){
            reportErrorMsg(e,"getOSVersion...");
        }
        return "";
    }

    public String getCarrierNew() {
        // The initial "0" is also the result when the lookup throws, because the assignment never
        // completes. Otherwise the SIM operator's MCC+MNC digit string is returned, or "0" when
        // that string is null or empty.
        String operatorName = "0";
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(operatorName)) {
                operatorName = "0";
            }
        } catch (Exception e) {
            reportErrorMsg(e,"getCarrierNew...");
        }
        return operatorName;
    }

    public double[] getGEO() {
        // Holds {latitude, longitude}. Both stay 0.0 when coarse location is not granted, when the
        // network provider has no cached fix, or on error, so 0,0 also stands for "no data".
        double[] latLng = new double[2]; // 保存 经纬度
        try {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            if (CompatActivityBridge.checkSelfPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return latLng;
            }
            // Only the cached last fix is read; no new location request is started, so the value
            // may be old.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latLng[0] = location.getLatitude();
                latLng[1] = location.getLongitude();
            }
        }
        catch (Exception e) {
            reportErrorMsg(e,"getLocation...");
        }
        return latLng;
    }

    public int[] getResolution() {
        int[] resolution = new int[2];
        try {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics gives the full display size, including system bars, in the current
            // rotation, so width and height swap when the device turns. Both stay 0 on failure.
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            resolution[0] = displayMetrics.widthPixels;
            resolution[1] = displayMetrics.heightPixels;
        }catch (Exception e){
            reportErrorMsg(e,"getResolution...");
        }
        return resolution;
    }

    public String getSimpleAppListString() {
        List<String> appList = new ArrayList<>(); // 保存所有应用信息
        // When installed-app collection is disabled, this returns "[]" without touching the
        // package manager.
        if (!SAAllianceAdInitParams.canUseInstallAppList) {
            return new Gson().toJson(appList);
        }
        try {
            List<PackageInfo> installedPackages = getContext().getPackageManager().getInstalledPackages(0); // 获取所有已安装的应用信息

            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo packageInfo = installedPackages.get(i); // 获取应用信息

                //set system app filter
                boolean isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                if ( !isSystemApp ){ // 如果非系统应用
                    // 创建包含所需字段信息的键值对并加入列表
                    Map<String, String> appInfoMap = new HashMap<>();
                    appInfoMap.put("appName", packageInfo.applicationInfo.loadLabel(getContext().getPackageManager()).toString());
                    appInfoMap.put("packageName", packageInfo.packageName);
                    appInfoMap.put("version", packageInfo.versionName);
                    appInfoMap.put("timestamp", String.valueOf(packageInfo.firstInstallTime));
                    // Each app becomes its own JSON string, and the list of strings is serialized
                    // again, so the output is an array of strings like
                    // ["{\"appName\":\"Foo\",...}"]. If the loop throws partway through, the apps
                    // already gathered are still returned.
                    appList.add(new Gson().toJson(appInfoMap));
                }
            }
        } catch (Exception e) {
            reportErrorMsg(e,"getSimpleAppListString...");
        }
        return  new Gson().toJson(appList);
    }

    public void getSimpleAppListStringAsync(ResultConsumer<String> resultConsumer) {
        // Runs on the SDK thread pool, and resultConsumer is called on that pool thread, not on
        // the caller's. Unlike the synchronous version, this path makes no canUseInstallAppList
        // check.
        SDKThreadDispatcher.getInstance().getPool().execute(()->{
            List<Map<String, String>> appList = new ArrayList<>(); // 保存所有应用信息
            try {
                // 获取所有已安装的应用信息
                List<PackageInfo> installedPackages = getContext().getPackageManager().getInstalledPackages(0);

                for (PackageInfo packageInfo : installedPackages) {
                    // 过滤系统应用
                    boolean isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    if (!isSystemApp) {
                        // 创建包含所需字段信息的键值对并加入列表
                        Map<String, String> appInfoMap = new HashMap<>();
                        appInfoMap.put("appName", packageInfo.applicationInfo.loadLabel(getContext().getPackageManager()).toString());
                        appInfoMap.put("packageName", packageInfo.packageName);
                        appInfoMap.put("version", packageInfo.versionName);
                        appInfoMap.put("timestamp", String.valueOf(packageInfo.firstInstallTime));
                        appList.add(appInfoMap);
                    }
                }
            } catch (Exception e) {
                reportErrorMsg(e,"getSimpleAppListString...");
            }
            // An empty list, including one left empty by an exception, is delivered as "" rather
            // than "[]".
            if(appList.isEmpty()){
                resultConsumer.accept("");
                return;
            }
            // The maps serialize directly, giving an array of objects with appName, packageName,
            // version and timestamp members, unlike the array of strings from
            // getSimpleAppListString.
            resultConsumer.accept(new Gson().toJson(appList));
        });
    }

    public String getLanguage(){
        try {
            // Returns only the language code, such as "zh"; getSystemFullLanguage and
            // getCountryCode give the other parts of the locale.
            return Locale.getDefault().getLanguage();
        }catch (Exception e){
            reportErrorMsg(e,"getLanguage...");
        }
        return "";
    }

    public String getTimeZone(){
        try {
            TimeZone timeZone = TimeZone.getDefault();
            return timeZone.getID();
        }catch (Exception e){
            reportErrorMsg(e,"getTimeZone...");
        }
        return "";
    }

    public DisplayMetrics getScreenMetrics(){
        try {
            // These metrics come from the context's resources, unlike getResolution, which asks
            // the display directly. Both overloads return an empty DisplayMetrics with zero sizes
            // on failure.
            return getContext().getResources().getDisplayMetrics();
        }catch (Exception e){
            reportErrorMsg(e,"getScreenMetrics...");
        }
        return new DisplayMetrics();
    }

    /**
     * Same as the overload above, but it uses the given context instead of getContext, so a null
     * argument ends in the catch.
     */
    public DisplayMetrics getScreenMetrics(Context context){
        try {
            return context.getResources().getDisplayMetrics();
        }catch (Exception e){
            reportErrorMsg(e,"getScreenMetrics...");
        }
        return new DisplayMetrics();
    }

    public int getOrientation(){
        try {
            // The value is 1 for portrait and 2 for landscape; the fallback 0 equals
            // ORIENTATION_UNDEFINED.
            return  getContext().getResources().getConfiguration().orientation;
        }catch (Exception e){
            reportErrorMsg(e,"getOrientation...");
        }
        return 0;
    }

    public String getMemorySize(){
        try {
            ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is total RAM in bytes, returned as a decimal string.
            return String.valueOf(memoryInfo.totalMem);
        }catch (Exception e){
            reportErrorMsg(e,"getMemorySize...");
        }
        return "";
    }

    public String getDiskSize(){
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            // Size in bytes of the primary external storage volume, computed as block size times
            // block count; for example, 4096 × 30,000,000 gives 122,880,000,000.
            return String.valueOf(blockSize * totalBlocks);
        }catch (Exception e){
            reportErrorMsg(e,"getDiskSize...");
        }
        return "";
    }

    /**
     * 4: phone设备
     * 5: pad设备
     */
    private boolean tabletChecked=false;
    /**
     * isTablet means something only once tabletChecked is true. Together they cache the
     * screen-size test for the life of this instance, so a later configuration change is not seen.
     */
    private boolean isTablet=false;
    public String getDeviceType(){
        try {
            // A thrown exception returns "" and leaves tabletChecked false, so the next call tries
            // the test again.
            if (tabletChecked){
                return isTablet ? "5" : "4";
            }
            // The mask keeps the size bits of screenLayout. Sizes 3 and above count as tablets
            // ("5"), so a normal size of 2 gives "4".
            isTablet =(getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            tabletChecked = true;
            return !isTablet ? "4" : "5";
        }catch (Exception e){
            reportErrorMsg(e,"getDeviceType...");
        }
        return "";
    }

    public String getAppVersion(){
        String appVersion="";
        try {
            PackageInfo packageInfo = getContext().getApplicationContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            if (packageInfo != null) {
                // versionName can be null in the manifest, in which case null is returned rather
                // than "".
                appVersion = packageInfo.versionName;
            }
        }catch (Exception e){
            reportErrorMsg(e,"getAppVersion...");
        }
        return appVersion;
    }

    public String getChannelID() {
        StringBuffer channel = new StringBuffer();
        ZipEntry zipEntry = null;
        ZipFile zf = null;
        try {
            // Opens the app's own installed APK as a zip and appends every line of
            // META-INF/config_channel.txt without line breaks. The zip is closed in the finally
            // block whether or not reading succeeds.
            String appPath = getContext().getApplicationInfo().sourceDir;
            zf = new ZipFile(appPath);
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                zipEntry = entries.nextElement();
                String entryName = zipEntry.getName();
                // The entry is matched by its exact name, and the loop stops at the first match.
                if ("META-INF/config_channel.txt".equals(entryName)) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zf.getInputStream(zipEntry)));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        channel.append(line);
                    }
                    reader.close();
                    break;
                }
            }
        } catch (Exception e) {
            reportErrorMsg(e,"getChannelID...");
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (Exception e) {
                    reportErrorMsg(e,"getChannelID...");
                }
            }
        }

        // The channel file is read as JSON and must hold a CHANNEL_ID member. "dev" is returned
        // when the file is absent, empty, not a JSON object or lacks that member.
        if(!TextUtils.isEmpty(channel.toString())){
            try {
                JsonObject json = new Gson().fromJson(channel.toString(), JsonObject.class);
                JsonElement channelId = json.get("CHANNEL_ID");
                return channelId.getAsString();
            }catch (Exception e){
                reportErrorMsg(e,"getChannelID...");
                return "dev";
            }
        }else {
            return "dev";
        }
    }

    public String getAppInstallTime(){
        try {
            PackageManager packageManager = getContext().getPackageManager();
            // Returns the last-modified time of the installed APK file in epoch milliseconds,
            // which follows the latest install or update. Only NameNotFoundException is caught, so
            // other exceptions, such as a null context, reach the caller.
            PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                return "";
            } else {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                File apkFile = new File(applicationInfo.sourceDir);
                long apkModifyTime = apkFile.lastModified();
                return String.valueOf(apkModifyTime);
            }
        } catch (PackageManager.NameNotFoundException e) {
            reportErrorMsg(e,"getAppInstallTime...");
        }
        return "";
    }

    public String getSystemFullLanguage(){
        String lang="";
        try {
            // locale.toString joins language and country with an underscore, for example "zh_CN",
            // whereas getLanguage gives "zh" and getCountryCode gives "CN".
            Locale locale = getContext().getResources().getConfiguration().locale;
            lang = locale.toString();
        }catch (Exception e){
            reportErrorMsg(e,"getSystemFullLanguage...");
        }
        return lang;
    }

    public String getCountryCode(){
        String region="";
        try {
            Locale locale = getContext().getResources().getConfiguration().locale;
            region = locale.getCountry();
        }catch (Exception e){
            reportErrorMsg(e,"getCountryCode...");
        }
        return region;
    }

    public String getDeviceName(){
        try {
            // Reads the secure setting named "bluetooth_name"; a missing setting gives null, not
            // "".
            return Settings.Secure.getString(getContext().getContentResolver(), "bluetooth_name");
        }catch (Exception e){
            reportErrorMsg(e,"getDeviceName...");
        }
        return "";
    }

    public String getHuaweiVersion(){
        String versionName="";
        try {
            // Returns "" when this package is not installed; that case is expected, so it is not
            // reported.
            PackageInfo packageInfo=getContext().getPackageManager().getPackageInfo("com.huawei.hwid",0);
            if(packageInfo==null){
                return "";
            }
            versionName=packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e) {
        }catch (Exception e){
            reportErrorMsg(e,"getHuaweiVersion...");
        }
        return versionName;
    }

    public String getAppStoreVersion() {
        // Picks store packages by a case-insensitive substring test on the manufacturer, and the
        // groups are checked in order. For example, "HONOR" lowers to "honor" and matches the
        // first group, so the Huawei store and then the Honor store are queried for a versionName.
        // "OnePlus" matches the third group, which returns a version code instead, and any other
        // maker gives "".
        String make = Build.MANUFACTURER;
        if (TextUtils.isEmpty(make))
            return "";
        make = make.toLowerCase();
        try {
            String [] huaweiArr = new String[]{"huawei", "wiko", "cmdc", "honor"};
            String [] chinaMakeArr = new String[]{"xiaomi", "redmi"};
            String [] oppoVivoArr = new String[]{"oppo", "realme", "vivo", "oneplus"};
            if (containsAny(make, huaweiArr)) {
                return getStoreVersion(false,HUAWEI_APPSTORE_PN,HONOR_APPSTORE_PN);
            } else if (containsAny(make, chinaMakeArr)) {
                return getStoreVersion(false,XIAOMI_APPSTORE_PN);
            } else if (containsAny(make, oppoVivoArr)) {
                return getStoreVersion(true,HEYTAP_APPSTORE_PN,OPPO_APPSTORE_PN,VIVO_APPSTORE_PN,ONEPLUS_APPSTORE_PN);
            }
        }catch (Exception e){
            reportErrorMsg(e,"getAppStoreVersion...make:"+make);
        }
        return "";
    }

    /**
     * 1、是获取versionCode 还是 versionName
     * 2、列表中的因商店类型、查询时只取一个就行、程序会顺序匹配。（因为同一手机型号、应用市场只可能有一个）
     */
    private String getStoreVersion(boolean getVersionCode, String... packageNameArr) {
        // Tries the packages in order and returns the version of the first one installed; a
        // missing package just moves on to the next, and "" results if none is found. From API 28
        // the long version code is used, which also carries the major part in its upper 32 bits.
        String versionCodeStr = "";
        PackageManager packageManager = getContext().getPackageManager();

        for (String packageName : packageNameArr) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    if (getVersionCode) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            versionCodeStr = String.valueOf(packageInfo.getLongVersionCode());
                        } else {
                            versionCodeStr = String.valueOf(packageInfo.versionCode);
                        }
                    } else {
                        versionCodeStr = packageInfo.versionName;
                    }
                    break; // Found the version, so exit the loop
                }
            } catch (PackageManager.NameNotFoundException e) { }
        }
        return versionCodeStr;
    }


    // Helper method to check if the string contains any of the specified substrings
    private boolean containsAny(String source, String... targets) {
        // A case-sensitive substring test; getAppStoreVersion lower-cases source before calling
        // it.
        for (String target : targets) {
            if (source.contains(target)) {
                return true;
            }
        }
        return false;
    }

    public String getAppPackageName(){
        try {
            return getContext().getPackageName();
        }catch (Exception e){
            reportErrorMsg(e,"getAppPackageName...");
        }
        // "unknown" is returned only if getPackageName throws.
        return "unknown";
    }

    public int isNewUser() {
        try {
            // Returns 1 when the stored first-seen time falls on today's date in the default time
            // zone, and 0 otherwise. The very first call stores the current time and so returns 1.
            // Year, month and day are compared field by field, so 23:59 and 00:01 of the next day
            // count as different days, and a stored value that can't be parsed gives 0 and is
            // reported.
            long timestamp = Long.parseLong(getOneTime());
            Calendar savedCal = Calendar.getInstance();
            savedCal.setTimeInMillis(timestamp);

            Calendar currentCal = Calendar.getInstance();
            return savedCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) &&
                    savedCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH) &&
                    savedCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH) ? 1 : 0;
        }catch (Exception e){
            reportErrorMsg(e,"isNewUser...");
        }

        return 0;
    }

    public String getOneTime(){
        // Stored under "onetime" as decimal epoch milliseconds on the first call and never
        // overwritten here; unlike getCookieId, there is no catch.
        String oneTime = PrefsManager.getInstance().store.getString("onetime");
        if (oneTime == null || oneTime.isEmpty()) {
            oneTime = String.valueOf(System.currentTimeMillis());
            PrefsManager.getInstance().store.putString("onetime", oneTime);
        }
        return oneTime;
    }

    public String formatAsSeconds(long currentTimeMillis) {
        // Splits the milliseconds into whole seconds and a fraction, formats the fraction with six
        // decimals using US symbols so the separator is '.', and appends it from the dot on. For
        // example, 1234567 gives 1234 and 0.567, then "0.567000", then "1234.567000".
        long currentTimeSeconds = currentTimeMillis / 1000;
        long millis = currentTimeMillis % 1000;
        float millisFraction = (float) millis / 1000;

        DecimalFormat decimalFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
        String formattedMillisFraction = decimalFormat.format(millisFraction);

        int dotIndex = formattedMillisFraction.lastIndexOf('.');
        if (dotIndex > 0) {
            return currentTimeSeconds + formattedMillisFraction.substring(dotIndex);
        } else {
            return currentTimeSeconds + ".000000";
        }

    }

    public String getAAIDFromAliCloud(){
        return "";
    }

    public String getHmsAGVerCode() {
        try {
            // Version code of the Huawei app store package, or "" if the lookup throws;
            // getVersionCode itself can also return null.
            return getVersionCode(getContext(), "com.huawei.appmarket");
        } catch (Exception e) {
            return "";
        }
    }
    public String getHmsCoreVer() {
        try {
            return  getVersionCode(getContext(), "com.huawei.hwid");
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Uses the int versionCode, so from API 28 only the low 32 bits of the long version code
     * appear. It returns "" for an empty package name or any exception, including a missing
     * package. It returns null only when the manager is null or yields null info.
     */
    public static String getVersionCode(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            if (manager != null) {
                info = manager.getPackageInfo(packageName, 0);
            }
            if (info == null)
                return null;

            return String.valueOf(info.versionCode) ;
        } catch (Exception e) {
            return  "";
        }
    }

    public boolean isEmulatorByBuildInfo(){
        boolean isEmulator=false;
        String model = Build.MODEL.toLowerCase();
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String product = Build.PRODUCT.toLowerCase();
        String brand = Build.BRAND.toLowerCase();
        // Every test is a substring test on the lower-cased Build field. For example, a model of
        // "Android SDK built for x86" matches "sdk", and a manufacturer that reads "unknown" also
        // counts as an emulator.
        isEmulator = model.contains("sdk")
                || model.contains("emulator")
                || model.contains("google_sdk")
                || manufacturer.contains("genymotion")
                || manufacturer.contains("unknown")
                || product.contains("sdk")
                || product.contains("emulator")
                || product.contains("vbox86p")
                || brand.contains("generic");
        return isEmulator;
    }

}
