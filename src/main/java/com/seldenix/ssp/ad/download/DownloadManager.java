/*
 * Keeps a map from each URL to its running DownloadTask, guarded by synchronizing on the map, so
 * each URL has at most one HTTP download at a time. download() adds the task, and the wrapped
 * callback or cancel() removes it. Removal compares task identity, so an old task that finishes
 * never removes a newer one for the same URL.
 */
package com.seldenix.ssp.ad.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.file.ApkInstaller;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * APK downloads for the ad's call-to-action: one DownloadTask per URL, into the download cache.
 */
public final class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final DownloadManager instance = new DownloadManager();

    private final Map<String, DownloadTask> tasks = new HashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * 下载 APK。同一 url 正在下载时不再发起请求，后来的回调和进度监听挂到同一任务上
     */
    public final DownloadTask download(String url, DownloadCallback<File> callback, HttpRequester.ProgressListener progressListener) {
        synchronized (tasks) {
            DownloadTask running = tasks.get(url);
            if (running != null) {
                Logger.logInfo(TAG, "正在下载, 等待同一任务: " + url);
                // The running task's callback and listener fields are overwritten, so the newest
                // caller's replace any earlier caller's on that task.
                running.callback = callback;
                running.progressListener = progressListener;
                return running;
            }
            // A one-element array lets the anonymous callback reach the task that
            // downloadWithProgress returns.
            final DownloadTask[] holder = new DownloadTask[1];
            holder[0] = HttpRequester.getInstance().downloadWithProgress(url, null, new DownloadCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    // The entry is removed before the caller's callback runs, so a download()
                    // called from inside onSuccess or onFailure starts a fresh task.
                    removeTask(url, holder);
                    callback.onSuccess(file);
                }

                @Override
                public void onFailure(int code, String msg) {
                    removeTask(url, holder);
                    callback.onFailure(code, msg);
                }
            }, progressListener);
            // A null task means no download started: the caller gets failure code 0 and a null
            // return, and nothing is stored.
            if (holder[0] == null) {
                callback.onFailure(0, "下载目录不可用");
                return null;
            }
            Logger.logInfo(TAG, "开始下载: " + url);
            tasks.put(url, holder[0]);
            return holder[0];
        }
    }

    /**
     * holder is read under the lock, so a result that arrives before download() has stored the
     * task still finds it.
     */
    private void removeTask(String url, DownloadTask[] holder) {
        synchronized (tasks) {
            if (tasks.get(url) == holder[0]) {
                tasks.remove(url);
            }
        }
    }

    /**
     * APK 已在下载缓存中
     */
    public static boolean isAvailable(String url) {
        return ApkInstaller.isApkCached(url);
    }

    public final boolean isDownloading(String url) {
        synchronized (tasks) {
            return tasks.containsKey(url);
        }
    }

    /**
     * Stops the download of url; onCancelled runs once the call is cancelled. The partial file is
     * kept, so the next download resumes it.
     */
    public final void cancel(String url, Runnable onCancelled) {
        DownloadTask task;
        synchronized (tasks) {
            // The task is removed under the lock but cancelled outside it, so isDownloading(url)
            // turns false at once and a new download for the URL can start.
            task = tasks.remove(url);
        }
        if (task != null) {
            Logger.logInfo(TAG, "取消下载: " + url);
            // Set before cancel() so the action is already in place when the cancellation is
            // reported.
            task.cancelAction = onCancelled;
            task.cancel();
        }
    }

    /**
     * 是否有应用能打开该 deeplink
     */
    public final boolean canOpenMarket(String deepLink) {
        Context context = SDKApplicationUtils.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(deepLink)) {
            return false;
        }
        try {
            // Any exception while parsing or resolving counts as no app being able to open the
            // link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            return intent.resolveActivity(context.getPackageManager()) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
