/*
 * Runs the APK downloads started from the landing-page WebView and shows each one in a progress
 * notification. onDownloadStart resolves an APK name from the URL and keys all per-download state
 * by that name: the URL, the notification id, the pause and cancel flags and the running
 * DownloadTask. HttpRequester reports back through onProgress, onSuccess and onFailure, which find
 * the name again by its URL. Notification taps and dismissals arrive in accept() through the
 * registered broadcaster, which finds the name by notification id. removeTask clears every map for
 * a name and unregisters the broadcaster once no download is pending.
 */
package com.seldenix.ssp.ad.core.webview;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.webkit.DownloadListener;

import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.core.base.type.DownloadStatus;
import com.seldenix.ssp.ad.core.services.BroadcastRegistrar;
import com.seldenix.ssp.ad.core.services.NotificationHelper;
import com.seldenix.ssp.ad.core.services.YTSDKDownloadService;
import com.seldenix.ssp.ad.download.DownloadTask;
import com.seldenix.ssp.ad.download.HttpRequester;
import com.seldenix.ssp.ad.file.ApkInstaller;
import com.seldenix.ssp.ad.callback.FileDownloadCallback;
import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class YTDownloadListener implements DownloadListener, FileDownloadCallback, ResultConsumer, HttpRequester.ProgressListener {

    //用于处理webView结果
    final DownloadProcessListener listener;
    public interface DownloadProcessListener {
        void onProcess(DownloadStatus status, int deepLinkSwitch);
    }

    //动作广播
    BroadcastRegistrar actionBroadcaster;

    //通知管理器
    NotificationHelper notificationHelper;

    //状态管理器
    private long lastProgressTime = 0;
    /**
     * Static, so it is shared by every listener instance: a name that is already downloading from
     * one page is skipped when another page starts it again. The maps below belong to this
     * instance only.
     */
    static ArrayList<String> pendingApkNames = new ArrayList<>();
    final HashMap<String, String> urlsByApkName = new HashMap<>();
    /**
     * Each id is apkName.hashCode(), so the same name always gets the same notification id and
     * PendingIntent request code.
     */
    final HashMap<String, Integer> notificationIds = new HashMap<>();
    final HashMap<String, Boolean> pausedFlags = new HashMap<>();
    final HashMap<String, Boolean> cancelledFlags = new HashMap<>();
    final HashMap<String, DownloadTask> downloadTasks = new HashMap<>();
    String currentApkName;

    public YTDownloadListener(DownloadProcessListener listener) {
        this.listener = listener;
    }


    @Override
    public final void onProgress(long bytesRead, long contentLength, String url) {

        // The name comes from a reverse lookup by URL. An unknown URL gives null, the id lookup
        // then finds nothing and the update is dropped.
        String apkName = findKeyByValue(urlsByApkName, url);
        // 获取对应的通知ID
        Integer notificationId = notificationIds.get(apkName);
        if(notificationId == null)
            return;

        long currentTime = System.currentTimeMillis();
        // Updates are throttled to one every 200 ms, but the final chunk, where bytesRead equals
        // contentLength, always gets through. The clock is shared by all downloads of this
        // instance.
        if(currentTime - lastProgressTime < 200 && bytesRead != contentLength)
            return;

        // Without a known length the bar stays as it is and no percentage is shown.
        int progress = contentLength > 0 ? (int) ((double)bytesRead / contentLength * 100) : -1;
        notificationHelper.updateProgress(
                notificationId,
                progress, 100,
                "下载中 " + apkName,
                progress >= 0 ? progress + "%" : ""
        );
        lastProgressTime = currentTime;
    }

    @Override
    public final void onSuccess(Object data, String url) {
        // The downloader hands back the saved file as an Object, which is cast to File here.
        notifySuccess((File) data, url);
    }

    private void notifySuccess(File file, String url) {
        // Also reached directly for cached APKs from onDownloadStart, where the maps were just
        // filled for this URL, so the lookup finds the fresh entry.
        String apkName = findKeyByValue(urlsByApkName, url);
        // 获取对应的通知ID
        Integer notificationId = notificationIds.get(apkName);

        Logger.logDebug("SDKDownloadListener", "onSuccess: file name" +
                file.getAbsolutePath() + " url  " + url + " apkName: " + apkName + " notificationId " + notificationId);


        if(notificationId != null) {
            notificationHelper.showCompleteNotification(
                    notificationId,
                    file,
                    "下载完成 " + apkName,
                    "点击安装"
            );
        }

        // 安装APK
        ApkInstaller.getInstance().installApk(file);
        // 移除任务状态
        removeTask(apkName);

        if(listener != null) listener.onProcess(DownloadStatus.FINISH, -2649);
    }


    @Override
    public final void onFailure(int errorCode, String e, String url) {
        String apkName = findKeyByValue(urlsByApkName, url);
        Logger.logError("SDKDownloadListener",
                "onFailure, code: " + errorCode + ", message: " + e + ", url: " + url + " apkName: " + apkName);
        // 暂停和取消两个时候发生的Failure直接忽略
        Boolean isPaused = pausedFlags.get(apkName);
        Boolean isCancelled = cancelledFlags.get(apkName);
        // Pausing and cancelling both call task.cancel(), which may end in this callback. Their
        // flags are set before that call, so such failures are recognised here and the task state
        // is kept for a later resume.
        if (Boolean.TRUE.equals(isPaused) || Boolean.TRUE.equals(isCancelled)) {
            Logger.logInfo("SDKDownloadListener", "onFailure: Failure ignored due to pause or user cancel.");
            return;
        }

        // 获取对应的通知ID
        Integer notificationId = notificationIds.get(apkName);
        if(notificationId != null) {
            // 显示下载失败通知
            notificationHelper.showCompleteNotification(
                    notificationId,
                    null,
                    "下载失败 " + apkName,
                    ""
            );
        }
        // 移除任务状态
        removeTask(apkName);
    }


    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Logger.logDebug("SDKDownloadListener", "onDownloadStart: " + url);
        // All setup happens inside the name callback; a null or empty name, or one already in
        // pendingApkNames, ends the request with no notification and no download.
        ApkNameResolver.fetchApkName(url,  (resultString) -> {
            // Save the result to the currentApkName property
            currentApkName = (String) resultString;
            String apkName = currentApkName;
            if(!ApkNameResolver.areAllNonEmpty(apkName) || pendingApkNames.contains(apkName))
                return;
            pendingApkNames.add(apkName);
            // 初始化通知相关信息
            urlsByApkName.put(apkName, url);
            int notificationId = apkName.hashCode();
            notificationIds.put(apkName, notificationId);
            pausedFlags.put(apkName, false);
            cancelledFlags.put(apkName, false);
            // A new helper for each download replaces the shared field, so later progress, pause
            // and cancel updates for every download go through the most recent helper.
            notificationHelper = new NotificationHelper();


            if(listener != null) listener.onProcess(DownloadStatus.START, -1);

            // 已缓存的APK直接走完成流程
            ApkInstaller.getInstance();
            // A URL whose APK is already cached skips the network and goes straight to the success
            // path, which installs the file and clears the state just created.
            if(ApkInstaller.isApkCached(url)) {
                ApkInstaller.getInstance();
                File cachedFile = ApkInstaller.getApkFile(url);
                notifySuccess(cachedFile, url);
                return;
            }

            // Registered for the first pending download and dropped in removeTask after the last
            // one ends, so a later download registers it again.
            if(actionBroadcaster == null) {
                actionBroadcaster = new BroadcastRegistrar(this);
                String[] actions = {
                        "SA_TARGET_YT_NOTIFICATION_CANCEL",
                        "SA_TARGET_YT_NOTIFICATION_CLICK",
                };
                actionBroadcaster.registerActions(actions);
            }

            // 显示下载中通知
            NotificationHelper helper = notificationHelper;
            String title = "下载中 " + apkName;
            String content = "";
            Context context;
            // The in-progress notification is posted only when the helper is ready and an app
            // context exists; the download starts in either case.
            if(helper.ready && helper.notificationManager != null
                    && (context = NotificationHelper.getAppContext()) != null) {
                Intent clickIntent = new Intent(context, YTSDKDownloadService.class);
                clickIntent.setAction("SA_TARGET_YT_NOTIFICATION_CLICK");
                clickIntent.putExtra("NOTIFICATION_ID", notificationId);
                // Both PendingIntents use the notification id as their request code, and their
                // different actions keep them separate. FLAG_UPDATE_CURRENT refreshes the extras
                // when the same id is reused, and newer Android versions require an explicit
                // mutability flag.
                PendingIntent clickPendingIntent = PendingIntent.getService(context, notificationId, clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Intent cancelIntent = new Intent(context, YTSDKDownloadService.class);
                cancelIntent.setAction("SA_TARGET_YT_NOTIFICATION_CANCEL");
                cancelIntent.putExtra("NOTIFICATION_ID", notificationId);
                PendingIntent cancelPendingIntent = PendingIntent.getService(context, notificationId, cancelIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    NotificationCompat.Builder builder = helper.getOrCreateBuilder(notificationId);
                    if(builder != null) {
                        builder.setContentTitle(title).setContentText(content)
                                .setContentIntent(clickPendingIntent).setDeleteIntent(cancelPendingIntent);
                        helper.notificationManager.notify(notificationId, builder.build());
                    }
                } catch (Exception e) {
                    Logger.logError("SDKNotificationManager", "showDownloadNotification error: " + e.getMessage());
                }
            }

            // This object serves both as the result callback and as the progress listener for the
            // request.
            DownloadTask task = HttpRequester.getInstance().downloadWithProgress(url, null, this, this);
            downloadTasks.put(apkName, task);
        });
    }

    private void removeTask(String apkName) {
        if(apkName != null) {
            pendingApkNames.remove(apkName);
            urlsByApkName.remove(apkName);
            notificationIds.remove(apkName);
            pausedFlags.remove(apkName);
            cancelledFlags.remove(apkName);
            DownloadTask task = downloadTasks.get(apkName);
            if(task != null) task.cancel();
            downloadTasks.remove(apkName);
        }
        // Resetting the shared throttle clock lets the next progress update of any download appear
        // at once.
        lastProgressTime = 0;
        //如果当前没有下载，unregister
        if(pendingApkNames.isEmpty() && actionBroadcaster != null) {
            actionBroadcaster.unregister();
            actionBroadcaster = null;
        }
    }

    // 通用方法：根据map value查找对应的map key
    private static String findKeyByValue(HashMap<String, String> map, String value) {
        // A linear scan that returns the first name whose URL equals the value, or null if none
        // matches; when two names share one URL, only one of them is found.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    //响应通知中的关闭与暂停相关动作
    @Override
    public final void accept(Object data) {
        Intent intent = (Intent) data;
        if (intent == null || intent.getAction() == null)
            return;

        // -1 is the default when the extra is missing, so intents without an id are ignored.
        int notificationId = intent.getIntExtra("NOTIFICATION_ID", -1);
        if (notificationId == -1)
            return;

        // 反向查找 apkName
        String apkName = null;
        for (String name : notificationIds.keySet()) {
            if (notificationIds.get(name) != null && notificationIds.get(name).equals(notificationId)) {
                apkName = name;
                break;
            }
        }

        if (apkName == null)
            return;

        // 查询状态
        Boolean isCancelled = cancelledFlags.get(apkName);
        Boolean isPaused = pausedFlags.get(apkName);
        DownloadTask task = downloadTasks.get(apkName);

        // 如果已取消，忽略所有
        if (Boolean.TRUE.equals(isCancelled))
            return;

        // Handle the intent based on its action
        switch (intent.getAction()) {
            case "SA_TARGET_YT_NOTIFICATION_CLICK":
                if(Boolean.TRUE.equals(isPaused)) {
                    // 继续下载逻辑
                    pausedFlags.put(apkName, false);
                    String url = urlsByApkName.get(apkName);
                    // A resume starts a fresh download of the stored URL and replaces the old
                    // task, but only when an earlier task was recorded.
                    if (url != null && task != null) {
                        DownloadTask newTask = HttpRequester.getInstance().downloadWithProgress(url, null, this, this);
                        downloadTasks.put(apkName, newTask);
                    }

                    // 更新通知标题
                    notificationHelper.updateProgress(
                            notificationId,
                            -1, -1,
                            "下载中 " + apkName,
                            null
                    );

                    if(listener != null) listener.onProcess(DownloadStatus.START, -1);
                } else {
                    // 触发暂停逻辑
                    pausedFlags.put(apkName, true);
                    if (task != null) {
                        task.cancel();
                    }

                    // 更新通知标题
                    notificationHelper.updateProgress(
                            notificationId,
                            -1, -1,
                            "下载暂停 " + apkName,
                            null
                    );
                    if(listener != null) listener.onProcess(DownloadStatus.PAUSE, -1);
                }
                break;

            case "SA_TARGET_YT_NOTIFICATION_CANCEL":
                // 取消下载任务
                cancelledFlags.put(apkName, true);
                if (task != null) {
                    task.cancel();
                }

                // 取消通知
                notificationHelper.cancelNotification(notificationId);
                if(listener != null) listener.onProcess(DownloadStatus.CANCEL, -1);
                removeTask(apkName);
                break;
            default:
                break;
        }
    }

}
