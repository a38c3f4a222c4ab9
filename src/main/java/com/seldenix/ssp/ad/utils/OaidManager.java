/*
 * Obtains the device OAID through the MSA identifier SDK purely by reflection, so it works only
 * when those classes are on the classpath. requestOaid resolves the SDK classes, loads a native
 * library, runs optional legacy and certificate setup, then calls InitSdk with a dynamic proxy
 * that receives the supplier callback. Per request the callback fires at most once, from whichever
 * comes first of the proxy's OnSupport, a 100 ms main-thread timeout or a failure path, guarded by
 * a per-request AtomicBoolean. A valid OAID is cached in static state, and later requests return
 * it at once.
 */
package com.seldenix.ssp.ad.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OaidManager {
    // 1. SO库加载相关成员
    private static final List<String> soLibraries = Arrays.asList(
            "msaoaidsec",
            "secsdk",
            "nllvm1632808251147706677",
            "nllvm1630571663641560568",
            "nllvm1623827671"
    );
    /**
     * Set only after a successful System.loadLibrary, so if every name fails, each later call
     * retries the whole list.
     */
    private static boolean loaded = false;
    // 2. MSA SDK 反射相关成员
    private static Class<?> mdidHelperClass; // MdidSdkHelper
    private static Class<?> listenerClass;   // IIdentifierListener
    private static Class<?> supplierClass;   // IdSupplier
    /**
     * Set only by the second and third lookup paths; on the first path it stays null and the
     * legacy InitEntry step is skipped.
     */
    private static Class<?> jLibraryClass;   // JLibrary
    // 3. OAID 状态和回调代理
    private static String oaid = "";
    /**
     * Replaced with a new proxy on every request that gets past the class check.
     */
    private static Object listenerProxy = null;
    /**
     * Name of the asset read as PEM text for InitCert; set through setCertAssetName before
     * requesting.
     */
    private static String certAssetName = null;

    /**
     * True once the helper class and one listener/supplier pair resolve; the classes are cached in
     * static fields, so repeat calls after success return at once.
     */
    public static boolean isSupported() {
        return loadClasses();
    }

    public static void setCertAssetName(String certAsset) {
        OaidManager.certAssetName = certAsset;
    }

    // -------------------- SO库加载逻辑 --------------------

    public static void loadNativeLibrary() {
        if (loaded) {
            return;
        }

        for (String name : soLibraries) {
            try {
                // Any Throwable, including UnsatisfiedLinkError, is caught per name so the next
                // candidate is tried.
                System.loadLibrary(name);
                loaded = true;
                Logger.logInfo("MsaOaidManager", "Successfully loaded SO library: " + name);
                return; // 加载成功后立即退出
            } catch (Throwable t) {
                // 继续尝试加载下一个库
            }
        }
    }

    // -------------------- 反射加载逻辑 --------------------

    private static boolean loadClasses() {
        // The cache check leaves out jLibraryClass, which is optional.
        if (mdidHelperClass != null && listenerClass != null && supplierClass != null) {
            return true;
        }

        // Classes are looked up on this class's loader with initialize=false, so no static
        // initialiser runs here; a missing helper means the SDK is absent and false is returned.
        ClassLoader classLoader = OaidManager.class.getClassLoader();
        try {
            // 1. 加载 Helper 类 (必须的)
            mdidHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper", false, classLoader);
        } catch (Throwable t) {
            return false;
        }

        // Three package layouts for the listener and supplier are tried in order; the first layout
        // where both names resolve wins.
        try {
            // 2. path1
            listenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener", false, classLoader);
            supplierClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier", false, classLoader);

            return true;
        } catch (Throwable ex) {
            // 3. path2
            try {
                listenerClass = Class.forName("com.bun.supplier.IIdentifierListener", false, classLoader);
                supplierClass = Class.forName("com.bun.supplier.IdSupplier", false, classLoader);
                // JLibrary 在这个路径下可能仍然存在，提前加载
                jLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary", false, classLoader);
                return true;
            } catch (Throwable e) {
                // 4. path3
                try {
                    listenerClass = Class.forName("com.bun.miitmdid.core.IIdentifierListener", false, classLoader);
                    supplierClass = Class.forName("com.bun.miitmdid.supplier.IdSupplier", false, classLoader);
                    // JLibrary 在这个路径下可能仍然存在，提前加载
                    jLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary", false, classLoader);
                    return true;
                } catch (Throwable ignored) {
                    Logger.logError("MsaOaidManager", "MSA Helper found, but Listener/Supplier paths are unrecognized.");
                    return false;
                }
            }
        }
    }

    // -------------------- 核心接口 --------------------

    public static String requestOaid(Context context, ResultConsumer<String> callback) {
        // A cached OAID skips all SDK work and is both passed to the callback and returned.
        if (!TextUtils.isEmpty(oaid)) {
            callback.accept(oaid);
            return oaid;
        }

        // Without the SDK classes the request completes at once with an empty string.
        if (!loadClasses()) {
            callback.accept("");
            return "";
        }

        // Whichever of OnSupport, the timeout or a failure path flips this first delivers the
        // callback; later arrivals deliver nothing.
        AtomicBoolean isReturned = new AtomicBoolean(false);

        loadNativeLibrary();

        try {
            // 2. 尝试调用旧版本 JLibrary.InitEntry (如果 JLibrary 已加载)
            if (jLibraryClass != null) {
                // InitEntry is invoked only while JLibrary's static classLoader field is still
                // null; any reflection failure here is ignored.
                try {
                    Field classLoaderField = jLibraryClass.getField("classLoader");
                    if (classLoaderField.get(jLibraryClass) == null) {
                        Method initEntryMethod = jLibraryClass.getDeclaredMethod("InitEntry", Context.class);
                        initEntryMethod.invoke(jLibraryClass, context);
                        Logger.logInfo("MsaOaidManager", "JLibrary.InitEntry invoked for legacy support.");
                    }
                } catch (Exception e) {
                }
            }

            // 3. 尝试调用 InitCert (方法存在时才调用)
            try {
                // The certificate step runs only when the asset yields non-empty text; a missing
                // InitCert method is logged as an older SDK and is not an error.
                final String pem = readCertFromAssets(context);
                if (!TextUtils.isEmpty(pem)) {
                    Method initCertMethod = mdidHelperClass.getDeclaredMethod("InitCert", Context.class, String.class);
                    initCertMethod.invoke(null, context, pem);
                    Logger.logInfo("MsaOaidManager", "InitCert executed.");
                }
            } catch (NoSuchMethodException e) {
                Logger.logInfo("MsaOaidManager", "InitCert method not found, assuming SDK version <= 1.0.25.");
            } catch (Throwable e) {
                Logger.logError("MsaOaidManager", "InitCert execution failed: " + e.getMessage());
            }

            // A new listener for every request, so the result reaches this request's callback.
            {
                // The proxy implements whichever listener interface was resolved and returns null
                // from every call.
                listenerProxy = Proxy.newProxyInstance(
                        listenerClass.getClassLoader(),
                        new Class[]{listenerClass},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                Logger.logInfo("MsaOaidManager", "OAID name: " + method.getName());

                                // Only OnSupport, matched case-insensitively with at least one
                                // argument, extracts the OAID; the supplier is the sole argument
                                // in one-argument forms and the second in longer ones, e.g.
                                // (boolean, IdSupplier).
                                if ("OnSupport".equalsIgnoreCase(method.getName()) && args != null && args.length > 0) {
                                    try {

                                        Object idSupplier = null;
                                        if (args.length == 1) {
                                            idSupplier = args[0];
                                        } else if (args.length >= 2) {
                                            idSupplier = args[1];
                                        }
                                        if (idSupplier != null) {

                                            // Defaults to true when the supplier has no
                                            // isSupported method; if it reports false, oaid is
                                            // left unchanged.
                                            boolean isSupportedResult = true;
                                            try {
                                                Method isSupportedMethod = supplierClass.getDeclaredMethod("isSupported");
                                                isSupportedResult = (boolean) isSupportedMethod.invoke(idSupplier);
                                            } catch (NoSuchMethodException ignored) {
                                                // 忽略，假设支持
                                            }

                                            if (isSupportedResult) {
                                                Method getOaidMethod = supplierClass.getDeclaredMethod("getOAID");
                                                // Empty results and the all-zero identifier in
                                                // hyphenated or plain form are rejected and clear
                                                // the cache.
                                                String acquiredOaid = (String) getOaidMethod.invoke(idSupplier);

                                                // 基础校验：过滤掉明显错误的空值
                                                if (TextUtils.isEmpty(acquiredOaid) ||
                                                        "00000000-0000-0000-0000-000000000000".equals(acquiredOaid) ||
                                                        "00000000000000000000000000000000".equals(acquiredOaid)) {

                                                    oaid = ""; // 强制赋值为空
                                                    Logger.logError("MsaOaidManager", "Acquired OAID is invalid/empty.");
                                                } else {
                                                    oaid = acquiredOaid;
                                                    Logger.logInfo("MsaOaidManager", "OAID acquired: " + oaid);
                                                }
                                            }
                                        }
                                    } catch (Throwable e) {
                                        Logger.logError("MsaOaidManager", "Error extracting OAID from supplier: " + e.getMessage());
                                    }

                                    // ------------------ 中断延迟并触发回调 (仅一次) ------------------
                                    if (isReturned.compareAndSet(false, true)) {
                                        // Reached even when extraction threw, so the callback then
                                        // gets the current oaid value.
                                        if (callback != null) {
                                            // 确保回调传递的是空字符串而不是 null
                                            callback.accept(oaid == null ? "" : oaid);
                                        }
                                    } else {
                                        // The timeout or a failure path already completed this
                                        // request; a valid OAID still stays cached for later
                                        // requests.
                                        Logger.logWarning("MsaOaidManager", "OAID 获取成功，但 100ms 超时已触发，丢弃本次结果: " + oaid);
                                    }
                                    // ----------------------------------------------------------------------
                                }
                                return null;
                            }
                        }
                );
            }

            // Always overwritten by one of the InitSdk calls before the check, since any throw
            // skips to the outer catch.
            int code = -1;

            // --- 方法 A: 尝试新版 InitSdk (MSA SDK >= 1.1.0) ---
            try {
                Logger.logInfo("MsaOaidManager", " SDK version >= 1.1.0.");
                // The six-argument InitSdk is tried first; when absent, an error record with code
                // 004 is pushed and the three-argument form is used.
                Method initSdkMethod = mdidHelperClass.getDeclaredMethod(
                        "InitSdk",
                        Context.class, boolean.class, boolean.class, boolean.class, boolean.class, listenerClass
                );
                code = (int) initSdkMethod.invoke(null, context, false, true, false, false, listenerProxy);

            } catch (NoSuchMethodException e) {
                Logger.logInfo("MsaOaidManager", " SDK version <= 1.0.25.");
                SDKLogRecord oaidException = SDKLogRecord.buildErrorRecord(e, "004", "MSA OAID Exception:");
                SDKLogReporter.getInstance().push(oaidException);
                // If this form is missing too, the NoSuchMethodException reaches the outer catch
                // and the request completes empty.
                Method initSdkMethod = mdidHelperClass.getDeclaredMethod(
                        "InitSdk",
                        Context.class, boolean.class, listenerClass
                );
                code = (int) initSdkMethod.invoke(null, context, true, listenerProxy);
            }

            Logger.logInfo("MsaOaidManager", "InitSdk Result Code: " + code);

            // 4. 启动 100ms 超时任务
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // Armed only after InitSdk returns, so the 100 ms count starts there; if OnSupport
            // fired synchronously inside InitSdk, the latch is already set and this task does
            // nothing.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isReturned.compareAndSet(false, true)) {
                        Logger.logError("MsaOaidManager", "获取 OAID 100ms 超时，强制返回空值");
                        if (callback != null) {
                            // 使用空字符串作为失败回调的参数
                            callback.accept("");
                        }
                    }
                }
            }, 100);

            // 检查初始化结果
            if (code == 1008610 || code == 1008614) {
            } else {
                // Any result other than the two accepted codes completes the request empty unless
                // OnSupport already did; the posted timeout then finds the latch set.
                Logger.logError("MsaOaidManager", "InitSdk failed with code: " + code);
                if (isReturned.compareAndSet(false, true)) {
                    callback.accept("");
                }
                return "";
            }

        } catch (Throwable e) {
            // Any reflection or SDK failure on the main path completes the request empty if
            // nothing has yet.
            if (isReturned.compareAndSet(false, true)) {
                callback.accept("");
            }
            return "";
        }

        // On the asynchronous path this is usually still empty unless OnSupport ran during
        // InitSdk; the real result arrives through the callback.
        return oaid == null ? "" : oaid;
    }

    private static String readCertFromAssets(Context context) {
        // Reads the whole asset line by line with the default charset, ending each line with \n;
        // any failure yields an empty string, which makes the caller skip InitCert.
        String rawName = OaidManager.certAssetName;
        try (InputStream is = context.getAssets().open(rawName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.logError("MsaOaidManager", "loadPemFromAssetFile failed: " + rawName);
            return "";
        }
    }
}
