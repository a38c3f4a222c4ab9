/*
 * Runs the one-time start-up of the ad SDK and then serves ad requests through one shared
 * instance. init stores the app id and settings and starts device-info loading as a job. When that
 * job ends, onFinalDone validates the input, marks the status Finish, tells the listener, runs
 * queued tasks and fetches the remote init config that the later getters read. Callers set the ad
 * type and position id, call beginLoadAdConfig, and pass the configs it returns to
 * queryBreakerThenBuildAd. Results cross threads: pool jobs and network replies come back through
 * callbacks, and listener calls and queued tasks go through SDKThreadDispatcher.runOnUiThread.
 */
package com.seldenix.ssp.ad.core.internal;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.api.YTAdInitSdkListener;
import com.seldenix.ssp.ad.archive.Extractor;
import com.seldenix.ssp.ad.archive.ZipExtractor;
import com.seldenix.ssp.ad.bean.IconUrl;
import com.seldenix.ssp.ad.bean.InitConfigInfo;
import com.seldenix.ssp.ad.bean.PkgInfo;
import com.seldenix.ssp.ad.bean.SAAllianceEngineData;
import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.codec.ApmCacheManager;
import com.seldenix.ssp.ad.codec.BackgroundTimeManager;
import com.seldenix.ssp.ad.compat.SDKKeep;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.AdType;
import com.seldenix.ssp.ad.core.impl.SdkPlatformConfig;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.template.TemplateManager;
import com.seldenix.ssp.ad.download.EngineDataCallback;
import com.seldenix.ssp.ad.download.HttpRequester;
import com.seldenix.ssp.ad.download.InitConfigCallback;
import com.seldenix.ssp.ad.download.RequestCrypto;
import com.seldenix.ssp.ad.file.FileCacheClearManager;
import com.seldenix.ssp.ad.file.FileUtils;
import com.seldenix.ssp.ad.image2.ImageLoader;
import com.seldenix.ssp.ad.storage.PrefsManager;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.OaidManager;
import com.raldador.templatesdk.ad.api.RenderSDK;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.RequestBody;

@SDKKeep
public class SDKManager {

    private final static String TAG = "SDKManager";

    /**
     * Set to true only inside onFinalDone after a valid init; from then on every init call reports
     * success to its listener and returns without touching state.
     */
    private boolean didInit = false;

    private YTAdInitSdkListener initSdkListener;
    private SAAllianceAdInitParams initParams;

    private String appId;

    private InitConfigInfo initConfigInfo;
    /**
     * Built once in the static block and keyed by package name; each PkgInfo holds that package
     * name, a URL scheme and a string code.
     */
    public static final Map<String, PkgInfo> defaultRequestAppList;
    private IconUrl iconUrl;

    private static final String version = "4.7.8.1";
    /**
     * initTime and lgid are set once per accepted init and sent as ltime and lgid by getBasicInfo;
     * before init they are 0 and null.
     */
    private long initTime;
    private String lgid;
    private boolean enableWeChatMiniProgram;

    public enum InitStatus {
        None,
        Finish,
        Error,
    }

    public static volatile boolean preGetInstallList = false;


    static {
        // The double-brace form makes an anonymous HashMap subclass, so iteration order is not the
        // order of the put calls.
        defaultRequestAppList = new HashMap<String, PkgInfo>() {
            {
                put("com.taobao.taobao", new PkgInfo("com.taobao.taobao", "taobao://", "1"));
                put("com.eg.android.AlipayGphone", new PkgInfo("com.eg.android.AlipayGphone", "alipays://", "2"));
                put("com.xunmeng.pinduoduo", new PkgInfo("com.xunmeng.pinduoduo", "pddopen://", "3"));
                put("com.sankuai.meituan", new PkgInfo("com.sankuai.meituan", "imeituan://", "4"));
                put("com.ss.android.ugc.aweme", new PkgInfo("com.ss.android.ugc.aweme", "snssdk1128://", "5"));
                put("com.jingdong.app.mall", new PkgInfo("com.jingdong.app.mall", "openapp.jdmobile://", "10"));
                put("com.smile.gifmaker", new PkgInfo("com.smile.gifmaker", "kwai://home", "6"));
                put("com.baidu.searchbox", new PkgInfo("com.baidu.searchbox", "baiduboxapp://", "7"));
                put("me.ele", new PkgInfo("me.ele", "eleme://home", "38"));
            }
        };
    }

private static final SDKManager instance = new SDKManager();

    @SDKKeep
    public static SDKManager getInstance() {
        return instance;
    }

    private SDKManager() {
    }

    /**
     * Moves from None to Finish in onFinalDone, or to Error in isValidInit; addTaskWhenInitFinish
     * reads it under the instance lock to choose between running a task and queuing it.
     */
    private InitStatus initStatus = InitStatus.None;
    /**
     * initParams must be non-null: getOAIDCertPem and isEnableDebugMode are read before any check,
     * and isValidInit checks only appId and context.
     */
    public void init(final String appId, final Context context, final SAAllianceAdInitParams initParams, YTAdInitSdkListener listener) {
        // A second init is refused before it changes the app id, params or settings of the first;
        // its own listener hears the refusal.
        if (this.didInit) {
            this.initSdkListener = listener;
            isValidInit(appId, context);
            return;
        }

        // The OAID native library is loaded, and the cert asset name passed on, only on devices
        // that report support; the cert name is whatever initParams carries.
        if (OaidManager.isSupported()) {
            OaidManager.loadNativeLibrary();
            if (!TextUtils.isEmpty(initParams.getOAIDCertPem())) {
                OaidManager.setCertAssetName(initParams.getOAIDCertPem());
                Logger.logInfo(TAG, "msa sdk available true cert" + initParams.getOAIDCertPem());
            } else {
                Logger.logInfo(TAG, "msa sdk available cert null");
            }
        } else  {
            Logger.logInfo(TAG, "msa sdk available false ");
        }

        // Settings are stored before validation, so an init later rejected for a null context or
        // empty appId still leaves these fields and the debug flag set.
        this.initParams = initParams;
        SDKDeveloperLog.setDebug(initParams.isEnableDebugMode());
        this.enableWeChatMiniProgram = initParams.isEnableWeChatMiniProgram();

        this.initSdkListener = listener;

        Logger.logInfo(TAG, "Demo ADN SDK VERSION: " + version);
        Logger.logInfo(TAG, "init sdk start: " + appId);
        this.appId = appId;
        this.lgid = UUID.randomUUID().toString();
        this.initTime = System.currentTimeMillis();
        final long startTime = System.currentTimeMillis();
        // The context is registered first because RenderSDK.setSdk at the end reads getApplication
        // from the same holder.
        SDKApplicationUtils.getInstance().setContext(context);
        registerApplicationCycle();
        // The crash handler is installed on the main thread; when init itself runs on the main
        // thread this happens inline, before the next line.
        SDKThreadDispatcher.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKCrashHandler.getInstance().init();
            }
        });
        // Prefs must be ready before onFinalDone, which reads the stored crash text, DP time
        // points and install-list flag through PrefsManager.
        PrefsManager.getInstance().init(context);

        SDKSensitiveInfoManager.getInstance().init(initParams);

        SDKDeviceInfoManager.getInstance().initCommonParams();

        TemplateManager.getInstance().loadAvailableVersion();

        // The job runs device init on a pool thread, and done fires from the device manager's
        // completion callback, not when execute returns.
        SDKConcurrentExecutor.Job initDeviceJob = done -> SDKThreadDispatcher.getInstance().getPool().execute(() -> SDKDeviceInfoManager.getInstance().init(initParams, context, () -> done.run()));

        List<SDKConcurrentExecutor.Job> jobList = new ArrayList<>();
        jobList.add(initDeviceJob);
        Runnable onFinalDone = () -> {
            long cost = System.currentTimeMillis() - startTime;
            Logger.logInfo(TAG, "init sdk success, cost: " + cost);
            SDKLogRecord recordSuccess = new SDKLogRecord(SDKLogStage.YTAdSDKInitStage, null,null, SDKSensitiveInfoManager.getInstance().getLogCustomInfo(), null);
            SDKLogReporter.getInstance().push(recordSuccess);
            // Validation happens only here, after device init, so a bad context or appId is
            // reported late and the stage record above is pushed anyway. If this runnable runs
            // again after a finished init, didInit stops it here, so status, tasks and the config
            // request are not repeated.
            if(!this.isValidInit(appId, context)) {
                return;
            }
            // The status is set before callInitFinish, so a task added from another thread while
            // the list is being copied runs at once instead of landing in a list that is already
            // drained.
            initStatus = InitStatus.Finish;
            callInitFinish();
            // The listener call in callInitFinish is posted to the main thread, so it can run
            // after this flag is set.
            this.didInit = true;
            SDKDeveloperLog.sdkInitSuccess(this.appId, initParams);
            SDKLogRecord logRecord = new SDKLogRecord(SDKLogStage.YTAdSDKInitSuccessStage, null, null, SDKSensitiveInfoManager.getInstance().getLogCustomInfo(), null);
            logRecord.setDisplayTime(cost);

            // The config reply arrives later; until then getDpLimit, getExRate, getIconUrl and the
            // others return their defaults.
            requestInitConfig();

            SDKLogReporter.getInstance().push(logRecord);
            BackgroundTimeManager timeManager = new BackgroundTimeManager(context);
            // 加载所有保存过的 DP 时间点（秒）
            List<Integer> savedPoints = timeManager.loadDpnrtTimePoints();
            if (savedPoints != null && !savedPoints.isEmpty()) {
                for (int secondPoint : savedPoints) {
                    // 按照秒取出统一业务数据
                    BackgroundTimeManager.UnifiedBusinessData data = timeManager.loadLogData(secondPoint);
                    if (data != null) {

                        SDKLogRecord recordErr = new SDKLogRecord(
                                SDKLogStage.YTAdAdDeeplinkNotReturnAppStage,
                                data.uuid,
                                data.logData,
                                data.logExtData,
                                data.timestamp
                        );
                        // A saved point of 30 gives a display time of 30000 ms and a retry count
                        // of 30; the same number is the key used by loadLogData.
                        recordErr.setDisplayTime(secondPoint * 1000L);
                        recordErr.setDpRetryCount(secondPoint);
                        SDKLogReporter.getInstance().push(recordErr);
                    }
                }
                // Cleared once, after every point has been handled, including points whose data
                // came back null.
                timeManager.clearReportData(); // 上报完毕，清理存储
            }

            FileCacheClearManager.getInstance().clearCache();
            // app 启动上报数据
            ApmCacheManager.getInstance().uploadCachedApm(context);
        };
        // Runs the single device job; onFinalDone fills both runnable slots beside 1500L, and the
        // didInit check keeps a second run from repeating the finish steps.
        SDKConcurrentExecutor executor = new SDKConcurrentExecutor(jobList, onFinalDone, 1500L, onFinalDone);
        executor.execute();

        // RenderSDK setup runs as soon as execute returns, without waiting for the device job or
        // for validation.
        RenderSDK.setSdk(SDKApplicationUtils.getInstance().getApplication());
        RenderSDK.setShowTimeUpdateTimeInterval(100);
        RenderSDK.setRenderTheme(2);
        RenderSDK.setDebug(initParams.isEnableDebugMode());
    }

    private void registerApplicationCycle() {
        // The callback's time value becomes the display time of an application-exit record; this
        // is registered on every init that gets past the didInit check.
        SDKApplicationUtils.getInstance().registerApplicationCycle(time -> {
            SDKLogRecord logRecord = new SDKLogRecord(SDKLogStage.YTAdApplicationExitStage, null, null, null, null);
            logRecord.setDisplayTime(time);
            SDKLogReporter.getInstance().push(logRecord);
        });
    }

    /**
     * Returns true only for a first init with a non-null context and a non-empty appId; every
     * false path also informs the listener set at that moment.
     */
    public boolean isValidInit(String appId, Context context) {
        // A repeated init is answered as success with an empty message, while the developer log
        // gets the refusal text.
        if (this.didInit) {
            SDKDeveloperLog.sdkInitFail("sdk已初始化完成，当前appId为\"" + getBasicInfo().get("appid") + "\", 不可重复初始化。");
            if (initSdkListener != null) {
                initSdkListener.initResult(true, "");
            }
            return false;
        }

        String errMsg = "";
        if (context == null) {
            errMsg = "sdk初始化失败！请检查传入Context是否为空。";
        }

        // Checked after the context, so when both are bad the appId message replaces the context
        // message.
        if (TextUtils.isEmpty(appId)) {
            errMsg = "sdk初始化失败！请检查传入appId是否为空。";
        }

        final boolean hasError = ApkNameResolver.areAllNonEmpty(errMsg);

        if (hasError) {
            // Error leaves didInit false, so a later init call runs the whole start-up again.
            this.initStatus = InitStatus.Error;
            SDKDeveloperLog.sdkInitFail(errMsg);
            if (initSdkListener != null) {
                initSdkListener.initResult(false, errMsg);
            }
            SDKLogRecord errRecord = new SDKLogRecord(SDKLogStage.YTAdSDKInitFailureStage, null, null, null, null);
            SDKLogReporter.getInstance().push(errRecord);
            return false;
        }

        return true;
    }

    /**
     * Posts the encrypted basic info plus the app id under key b; the reply reaches the callback
     * below through InitConfigCallback.
     */
    private void requestInitConfig(){
        final long beginTime = System.currentTimeMillis();

        SDKLogRecord logRecord = new SDKLogRecord(SDKLogStage.YTAdSDKInitRequestConfigStage, null,null, null,null);
        SDKLogReporter.getInstance().push(logRecord);

        // Copied so that adding b does not change the map returned by getBasicInfo.
        Map<String, String> paraMap =  new HashMap<>(getBasicInfo());
        paraMap.put("b", this.appId);

        HttpRequester requester = HttpRequester.getInstance();
        DownloadCallback<InitConfigInfo> callback = new DownloadCallback<InitConfigInfo>() {

            @Override
            public void onFailure(final int errorCode, final String errorBody) {
                long endTime = System.currentTimeMillis();
                long duration = endTime - beginTime;

                Logger.logError(TAG, "request init config failure: " + errorCode + ", " + errorBody);
                Map<String, Object> extMap = new HashMap<>();
                extMap.put("responseCode", errorCode);
                // 408, 504 and 503 are logged at the timeout stage; any other code, including 0
                // from a local failure, at the failure stage. For example, 503 gives timeout and
                // 500 gives failure.
                if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                        || errorCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
                        || errorCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    SDKLogRecord logRecord = new SDKLogRecord(SDKLogStage.YTAdSDKInitRequestConfigTimeoutStage,null, getBasicInfo(), extMap, null);
                    logRecord.setDisplayTime(duration);
                    SDKLogReporter.getInstance().push(logRecord);
                } else {
                    SDKLogRecord logRecord = new SDKLogRecord(SDKLogStage.YTAdSDKInitRequestConfigFailureStage,null, getBasicInfo(), extMap, null);
                    logRecord.setDisplayTime(duration);
                    SDKLogReporter.getInstance().push(logRecord);
                }
            }

            @Override
            public void onSuccess(final InitConfigInfo config) {
                long endTime = System.currentTimeMillis();
                long duration = endTime - beginTime;

                // Stored even when null, so a null reply wipes an earlier config and the getters
                // fall back to their defaults.
                initConfigInfo = config;
                SDKDeviceInfoManager.getInstance().setInitConfigInfo(initConfigInfo);

                if (config == null) {
                    Logger.logInfo(TAG, "request init config failure, response is null");
                    SDKLogRecord logRecord = new SDKLogRecord(SDKLogStage.YTAdSDKInitRequestConfigEmptyStage,null, getBasicInfo(), null, null);
                    logRecord.setDisplayTime(duration);
                    SDKLogReporter.getInstance().push(logRecord);
                } else {
                    Logger.logInfo(TAG, "request init config success: " + config.getB() + ", " + config.getA());
                    parseSDKInitConfig(config, duration);
                    configTemplateVersionControl(config);
                    parseSDKIconUrl(config);
                }
            }
        };

        RequestBody body = RequestCrypto.createBody(RequestCrypto.encrypt(new Gson().toJson(paraMap)));
        // A null body goes through onFailure with code 0, which logs the failure stage; no request
        // is sent.
        if (body == null) {
            callback.onFailure(0, "request sdk init config failed: jsonData is null");
            return;
        }
        Request request = new Request.Builder()
                .url("https://ads.example/delivery/request/getad/config")
                .tag(String.class, "SDK_INIT")
                .post(body)
                .build();
        requester.client.newCall(request).enqueue(new InitConfigCallback(requester, callback));
    }

    /**
     * Keeps the icon set and preloads each non-empty image through ImageLoader with no callback; a
     * null set leaves the earlier iconUrl in place.
     */
    private void parseSDKIconUrl(InitConfigInfo config)
    {
        if(config.getIconUrl() != null )
        {
            this.iconUrl = config.getIconUrl();
            if(iconUrl != null)
            {
                if(!TextUtils.isEmpty(iconUrl.rewardTaskBg))
                ImageLoader.getInstance().loadIconFromNet(iconUrl.rewardTaskBg, null);
                if(!TextUtils.isEmpty(iconUrl.rewardTaskSuccess))
                ImageLoader.getInstance().loadIconFromNet(iconUrl.rewardTaskSuccess, null);
                if(!TextUtils.isEmpty(iconUrl.rewardTaskNo))
                ImageLoader.getInstance().loadIconFromNet(iconUrl.rewardTaskNo, null);
            }
        }
    }

    private void parseSDKInitConfig(InitConfigInfo config, long duration) {
        if (config == null) {
            return;
        }

        // Stores true only when getB() equals the boxed Integer 1; null or any other value stores
        // false, under a key that includes the app id.
        PrefsManager.getInstance().store.putBoolean("canUseInstallList." + appId,
                Objects.equals(config.getB(), 1));

        Map<String, Object> extMap = new HashMap<>();
        extMap.put("pkgGetOpen", config.getB());
        if (config.getC() != null) {
            extMap.put("applist", new Gson().toJson(config.getC()));
        }

        SDKLogRecord logRecord = new SDKLogRecord(SDKLogStage.YTAdSDKInitRequestConfigSuccessStage, null, getBasicInfo(), extMap, null);
        logRecord.setDisplayTime(duration);
        SDKLogReporter.getInstance().push(logRecord);
    }

    /**
     * TEMPLATE VERSION CONTROL
     * */
    private void configTemplateVersionControl(InitConfigInfo config){
        if(config == null) {
            return;
        }

        final String templateVersion = config.getTemplateVersion();
        final String templateUrl = config.getTemplateFileUrl();

        Logger.logInfo(TAG, " template version " + templateVersion);
        Logger.logInfo(TAG, " template Url " + templateUrl);
        Logger.logInfo(TAG, "is download: " + ((TextUtils.isEmpty(templateUrl)) ? " 未下载 " : " 已下载 ") );
        boolean needDownload = !TextUtils.isEmpty(templateUrl) && !TextUtils.isEmpty(templateVersion) && !TemplateManager.getInstance().exists(templateVersion);
        if( needDownload) {
            HttpRequester requester = HttpRequester.getInstance();
            DownloadCallback<File> callback = new DownloadCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    Logger.logInfo(TAG, result.getAbsolutePath() + " version " + templateVersion);
                    TemplateManager templateManager = TemplateManager.getInstance();
                    // 新版本记录在已保存版本列表的最前面
                    String savedVersions = PrefsManager.getInstance().store.getString("template_versions", "");
                    String versions;
                    // With saved versions "2,1" and a new "3", the stored list becomes "3,2,1";
                    // with an empty list it is just "3".
                    if (savedVersions.isEmpty()) {
                        versions = templateVersion;
                    } else {
                        versions = templateVersion + "," + savedVersions;
                    }
                    PrefsManager.getInstance().store.putString("template_versions", versions);
                    String absolutePath = result.getAbsolutePath();
                    // This is the same path that isInsideDir checked before the download began.
                    String targetDir = templateManager.cacheDir + "/" + templateVersion;
                    // The suffix is everything after the first dot in the whole path, lowercased;
                    // for /c/t.zip it is "zip", which the endsWith checks below accept.
                    String suffix = absolutePath.substring(absolutePath.indexOf('.') + 1).toLowerCase();
                    boolean isArchive = suffix.endsWith("zip") || suffix.endsWith("jar") || suffix.endsWith("apk") || suffix.endsWith("apks");
                    // A non-archive file is neither extracted nor deleted, and currentVersion
                    // stays unchanged.
                    Extractor extractor = isArchive ? new ZipExtractor(absolutePath, targetDir) : null;
                    if (extractor != null) {
                        try {
                            extractor.extract();
                            // The archive is deleted only after a successful extract;
                            // currentVersion is set only when none is chosen yet, so a newer
                            // download does not replace the version in use.
                            FileUtils.deleteFile(result);
                            if (TextUtils.isEmpty(templateManager.currentVersion)) {
                                templateManager.currentVersion = templateVersion;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(int code, String errorMessage) {
                }
            };
            // The URL is trimmed and lowercased for this test only, so both http and https pass.
            if (templateUrl == null || !templateUrl.trim().toLowerCase().startsWith("http")) {
                return;
            }
            // With cacheDir /c, version "5" gives /c/5 and passes; "../x" gives /x and the
            // download is dropped.
            if (!isInsideDir(String.valueOf(TemplateManager.getInstance().cacheDir), templateVersion)) {
                Logger.logError(TAG, "invalid template version " + templateVersion);
                return;
            }
            requester.downloadWithProgress(templateUrl, null, callback, null);
        }
    }

    /**
     * Compares canonical paths with a separator appended, so a sibling such as /c2 does not pass
     * for base /c, and an empty child, which resolves to /c itself, fails too. An IOException
     * counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String child) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(baseDir + "/" + child).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Adds ltime, lgid and appid to the map from SDKDeviceInfoManager.getBasicInfo and returns
     * that same map; before init the values are "0", null and null.
     */
    public Map<String, String> getBasicInfo() {

        Map<String,String> infoMap = SDKDeviceInfoManager.getInstance().getBasicInfo();
        infoMap.put("ltime",  String.valueOf(this.initTime));  // 时间戳
        infoMap.put("lgid",  lgid); // sdk 初始化生成的 uuid
        infoMap.put("appid", this.appId);  // sdk初始化appid 值
        return infoMap;
    }

    @Keep
    public String getLgid() {
        return lgid;
    }

    public String getAppId(){
        return appId;
    }

    public boolean isEnableWeChatMiniProgram() {
        return enableWeChatMiniProgram;
    }

    public static String getVersion() {
        return version;
    }

    public InitStatus getInitStatus() {
        return initStatus;
    }

    /**
     * Guarded by the instance lock in both addTaskWhenInitFinish and callTasksWhenInitFinish.
     */
    private final List<Runnable> tasksWhenInitFinish = new ArrayList<>();
    /**
     * 增加当init完成后需要执行的任务
     * */
    public void addTaskWhenInitFinish(Runnable func) {
        // Tasks added after Finish run at once on the caller's thread, while queued ones later run
        // on the main thread. Exceptions, including those thrown by func, become error records and
        // are not rethrown.
        try {
            if(func == null) {
                return;
            }
            final InitStatus status;
            // The status is read and the task queued under one lock, so a task is either run here
            // or taken by callTasksWhenInitFinish.
            synchronized (this) {
                status = this.initStatus;
                if (status != InitStatus.Finish) {
                    tasksWhenInitFinish.add(func);
                }
            }
            if(status == InitStatus.Finish) {
                func.run();
            }
        } catch (Exception e) {
            SDKLogRecord err = SDKLogRecord.buildErrorRecord(e, "004", "SDKManager addTaskWhenInitFinish 001: ");
            SDKLogReporter.getInstance().push(err);

        }

    }

    /**
     * Set on the first call and never cleared, so the wait for sensitive-info start and OAID
     * happens once per process.
     */
    private boolean isBeginLoadAd = false;
    public void beginLoadAdConfig(DownloadCallback<SdkPlatformConfig[]> callback) {
        // Read from the fields at call time, so setAdType and setPosId must come first; a later
        // change does not affect a request that is still waiting.
        final AdType requestType = adType;
        final String requestPosId = posId;
        if (isBeginLoadAd) {
            requestAdConfig(requestType, requestPosId, callback);
            return;
        }
        isBeginLoadAd = true;
        // Starts at 2, one for each signal below; only the call that brings it to 0 sends the
        // request, whichever signal comes second.
        final AtomicInteger count = new AtomicInteger(2);
        Runnable countCallback = () -> {
            if (count.decrementAndGet() != 0) {
                return;
            }
            requestAdConfig(requestType, requestPosId, callback);
        };

        SDKThreadDispatcher.getInstance().getPool().execute(() -> {
            try {
                SDKSensitiveInfoManager.getInstance().start();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally, so the count still drops and the request still goes out when start
                // throws.
                countCallback.run();
            }
        });

        SDKSensitiveInfoManager.getInstance().startOAID(new ResultConsumer<Boolean>() {
            @Override
            public void accept(Boolean result) {
                // The Boolean result is ignored; any reply counts as one signal.
                countCallback.run();
            }
        });
    }

    /**
     * 广告请求：按广告类型和代码位向服务端取广告配置
     */
    private void requestAdConfig(AdType requestType, String requestPosId, DownloadCallback<SdkPlatformConfig[]> callback) {
        final long beginTime = System.currentTimeMillis();
        Map<String, String> logData = new HashMap<>();
        logData.put("posid", requestPosId);
        // The log uses getScene while the request body sends name(), so the two entries may differ
        // for the same type.
        logData.put("adtype", requestType.getScene());
        SDKLogReporter.getInstance().push(new SDKLogRecord(SDKLogStage.YTAdAdRequestStage, null, logData, null, null));

        Map<String, String> paraMap = new HashMap<>(getBasicInfo());
        paraMap.put("adtype", requestType.name());
        paraMap.put("posid", requestPosId);

        HttpRequester requester = HttpRequester.getInstance();
        DownloadCallback<SAAllianceEngineData> engineCallback = new DownloadCallback<SAAllianceEngineData>() {
            @Override
            public void onSuccess(SAAllianceEngineData data) {
                // A null reply, null configs or an empty array all count as no ad.
                boolean hasAd = data != null && data.configs != null && data.configs.length > 0;
                SDKLogRecord logRecord = new SDKLogRecord(hasAd ? SDKLogStage.YTAdAdResponseHasAdStage : SDKLogStage.YTAdAdResponseNoAdStage, null, logData, null, null);
                logRecord.setDisplayTime(System.currentTimeMillis() - beginTime);
                SDKLogReporter.getInstance().push(logRecord);
                if (!hasAd) {
                    // No ad is reported as success with an empty array, not as failure.
                    callback.onSuccess(new SdkPlatformConfig[0]);
                    return;
                }
                // Each config is stamped with the request's type and position so that
                // queryBreakerThenBuildAd can build the ad without them.
                for (SdkPlatformConfig config : data.configs) {
                    if (config != null) {
                        config.adType = requestType;
                        config.posId = requestPosId;
                    }
                }
                callback.onSuccess(data.configs);
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> extMap = new HashMap<>();
                extMap.put("responseCode", code);
                // Code 1 is logged at the timeout stage; every other code, including 0 from a null
                // body, at the failure stage.
                SDKLogRecord logRecord = new SDKLogRecord(code == 1 ? SDKLogStage.YTAdAdResponseTimeoutStage : SDKLogStage.YTAdAdResponseFailureStage, null, logData, extMap, null);
                logRecord.setDisplayTime(System.currentTimeMillis() - beginTime);
                SDKLogReporter.getInstance().push(logRecord);
                callback.onFailure(code, msg);
            }
        };

        RequestBody body = RequestCrypto.createBody(RequestCrypto.encrypt(new Gson().toJson(paraMap)));
        if (body == null) {
            engineCallback.onFailure(0, "request ad failed: jsonData is null");
            return;
        }
        Request request = new Request.Builder()
                .url("https://ads.example/delivery/request/getad")
                .tag(String.class, requestPosId)
                .post(body)
                .build();
        requester.client.newCall(request).enqueue(new EngineDataCallback(requester, engineCallback));
    }

    /**
     * Builds the ad from the first platform that the server lets serve, for the type and position
     * id of the request that it answers; null when every platform is refused.
     */
    public BaseAd queryBreakerThenBuildAd(SdkPlatformConfig[] configs) {
        // configs must not be null, since the for-each would throw.
        for (SdkPlatformConfig config : configs) {
            if (config != null && config.breaker == 0 && config.ad != null) {
                return new BaseAd(config, config.adType, config.posId);
            }
        }
        return null;
    }

    /**
     * The listener call is posted to the main thread, queued tasks are handed over, and a crash
     * text stored earlier is reported, in that order.
     */
    private void callInitFinish() {
        SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
            if (initSdkListener != null) {
                initSdkListener.initResult(true, "");
            }
        });
        callTasksWhenInitFinish();
        handleCrashMessageIfNeeded();
    }

    private void handleCrashMessageIfNeeded() {
        // The text stored under SDKCrashHandler.CRASH_KEY is reported once and then removed, so
        // the next start does not send it again.
        String crashMessage = PrefsManager.getInstance().store.getString(SDKCrashHandler.CRASH_KEY, "");
        if(!TextUtils.isEmpty(crashMessage)) {
            Logger.logError(TAG, "crash log detected! " + "\n" + crashMessage);
            Map<String, Object> map = new HashMap<>();
            map.put("errmsg", crashMessage);
            SDKLogRecord crash = new SDKLogRecord(SDKLogStage.YTAdSDKAllCrashErrorStage, null, getBasicInfo(), null, map);
            SDKLogReporter.getInstance().push(crash);
            PrefsManager.getInstance().store.remove(SDKCrashHandler.CRASH_KEY);
        }
    }

    private void callTasksWhenInitFinish() {
        try {
            final List<Runnable> tasks;
            synchronized (this) {
                // Copying and clearing under the lock, then running outside it on the main thread,
                // means a task added during the run is never in this batch.
                tasks = new ArrayList<>(tasksWhenInitFinish);
                tasksWhenInitFinish.clear();
            }
            SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
                for (Runnable task : tasks) {
                    if(task != null) {
                        task.run();
                    }
                }
            });
        } catch (Exception e) {
            SDKLogRecord err = SDKLogRecord.buildErrorRecord(e, "004", "SDKManager callTasksWhenInitFinish 002: ");
            SDKLogReporter.getInstance().push(err);
        }
    }

    public List<String> getDpLimit() {
        // Null until a config reply has arrived, or after a null reply.
        if (initConfigInfo == null) {
            return null;
        }
        return initConfigInfo.getDpLimit();
    }

    public int getBootIdEnable() {
        if (initConfigInfo == null) {
            // 默认开启
            return 1;
        }
        return initConfigInfo.getBootIdEnable();
    }

    /**
     * Needs both a config and an icon set from it; a null reply makes this return null even if
     * icons were kept earlier.
     */
    public IconUrl getIconUrl() {
        if (initConfigInfo != null && iconUrl != null) {
            return iconUrl;
        }
        return null;
    }

    public int getExRate(){
        // 0 until a config has arrived.
        if (initConfigInfo == null) {
            return 0;
        }
        return initConfigInfo.getExRate();
    }

    public int getExStatus() {
        // 0 until a config has arrived.
        if (initConfigInfo == null) {
            return 0;
        }
        return initConfigInfo.getExStatus();

    }

    /**
     * adType and posId are plain fields written by callers and read by beginLoadAdConfig, with no
     * lock.
     */
    private AdType adType;
    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    private String posId;

    public void setPosId(String posId) {
        this.posId = posId;
    }

}
