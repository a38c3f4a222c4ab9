/*
 * Builds install intents for APKs held in DownloadCache and checks whether a target app is
 * present. Each APK is exposed through a NMSSPFileProvider content URI under the authority
 * "<package>.NMSSPFileProvider", and the intent grants read access to it. The singleton keeps the
 * application context from SDKApplicationUtils and uses it for every intent.
 */
package com.seldenix.ssp.ad.file;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.NMSSPFileProvider;

import java.io.File;

public class ApkInstaller {

    private static ApkInstaller instance;
    private Context context;
    /**
     * The class lock is taken on every call, not only on first creation.
     */
    public static ApkInstaller getInstance() {
        synchronized (ApkInstaller.class) {
            if (instance == null) {
                instance = new ApkInstaller();
            }
        }
        return instance;
    }

    private ApkInstaller() {
        context = SDKApplicationUtils.getInstance().getApplication();
    }
    /**
     * Request code 0 with FLAG_UPDATE_CURRENT, and FLAG_IMMUTABLE stops whoever fires the intent
     * from changing it.
     */
    public final PendingIntent createInstallPendingIntent(File apkFile) {

        Intent installIntent = createInstallIntent(apkFile);

        return PendingIntent.getActivity(
                context,
                0,
                installIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * This works from the application context only because createInstallIntent adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public final void installApk(File apkFile) {
        Intent intent = createInstallIntent(apkFile);
        context.startActivity(intent);
    }

    /**
     * Resolves the same path as getApkFile and does nothing when the APK has not been downloaded.
     */
    public final void installCachedApk(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String fileName = DownloadCache.getCacheDir() + "/" + DownloadCache.getInstance().buildFileName(url);
        File file = new File(fileName);
        if (file.exists()) {
            installApk(file);
        }
    }

    public static File getApkFile(String url) {
        String fileName = DownloadCache.getCacheDir() + "/" + DownloadCache.getInstance().buildFileName(url);
        return new File(fileName);
    }

    /**
     * exists applies buildFileName itself, so the raw URL is passed.
     */
    public static boolean isApkCached(String url) {
        return DownloadCache.getInstance().exists(url);
    }

    private Intent createInstallIntent(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The installer reads the APK through this content URI, not through a file path.
        Uri apkUri = NMSSPFileProvider.getUriForFile(context,context.getPackageName() + ".NMSSPFileProvider", apkFile);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Returns false for a null context, an empty name, a package with no launch activity, or any
     * exception thrown while starting it.
     */
    public final boolean launchApp(String targetPackageName) {
        try {
            if (context == null || TextUtils.isEmpty(targetPackageName)) {
                return false;
            }
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(targetPackageName);
            if (launchIntent == null) {
                return false;
            }
            context.startActivity(launchIntent);
            return true;
        }catch (Exception exception){
            return false;
        }
    }

    /**
     * The package lookup comes first, and the deep link is tried only when appId is empty or not
     * installed.
     */
    public static boolean isAppAvailable(String appId, String deepLink) {
        Context appContext = SDKApplicationUtils.getInstance().getContext();

        if (appContext == null) return false;

        if (!TextUtils.isEmpty(appId)) {
            try {
                PackageManager packageManager = appContext.getPackageManager();
                packageManager.getPackageInfo(appId, 0);
                return true;
            } catch (Exception exception) {
                Logger.logDebug("AppCheck", "包名未找到: " + appId);
            }
        }

        if (!TextUtils.isEmpty(deepLink)) {
            try {
                // Links ending in ".apk" or "_apk" count as downloads, not app links, so they are
                // never resolved.
                if (deepLink.endsWith(".apk") || deepLink.endsWith("_apk")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                // A non-null result means some installed activity can handle the link.
                if (intent.resolveActivity(appContext.getPackageManager()) != null) {
                    return true;
                }
            } catch (Exception exception) {
                return false;
            }
        }
        return false;
    }

}
