/*
 * Serves video files from VideoFileCache and downloads missing ones through HttpRequester straight
 * into the cache path. Requests for the same URL are merged: the first puts a callback list into
 * pendingCallbacks and starts the download, and later ones append to that list under lock. On
 * completion the list is removed under lock and each callback is notified outside it. A cache hit
 * answers synchronously on the caller's thread.
 */
package com.seldenix.ssp.ad.file;

import android.media.MediaMetadataRetriever;

import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.download.HttpRequester;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoLoader {
    /**
     * The same instance FileCacheClearManager trims, so trimming applies to videos loaded here.
     */
    final VideoFileCache cache;
    private static final VideoLoader instance = new VideoLoader();

    private VideoLoader() {
        cache = FileCacheClearManager.getInstance().videoCache;
    }

    public static VideoLoader getInstance() {
        return instance;
    }
    /**
     * Guards every access to pendingCallbacks, since HashMap is not thread-safe.
     */
    final Object lock = new Object();

    /**
     * A key is present only while a download for that URL is in flight, and it is removed once, on
     * success or on failure.
     */
    final Map<String, List<DownloadCallback<File>>> pendingCallbacks = new HashMap<>();

    public final void loadVideo(String url, DownloadCallback<File> callback) {
        Logger.logInfo("VideoLoader", " loadVideo: url "+url);
        //对应文件存在直接同步返回，否则异步下载，同一 url 的回调合并等待
        if (cache.exists(url)) {
            Logger.logInfo("VideoLoader", " loadVideo: " + " from disk "+cache.getFile(url));
            callback.onSuccess(cache.getFile(url));
            return;
        }
        synchronized (lock) {
            if (pendingCallbacks.containsKey(url)) {
                Logger.logInfo("VideoLoader", " loadVideo:  " + " is downloading, waiting...");
                pendingCallbacks.get(url).add(callback);
                return;
            }
            Logger.logInfo("VideoLoader", " loadVideo: " + " start new download task");
            List<DownloadCallback<File>> list = new ArrayList<>();
            list.add(callback);
            pendingCallbacks.put(url, list);
        }
        // Started outside the lock so no network work happens while it is held. The target is
        // getFilePath(url), the same name exists() checks.
        HttpRequester.getInstance().download(url,new File(cache.getFilePath(url)), new DownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Logger.logInfo("VideoLoader", " loadVideo: ," +  " from network success "+file.getAbsolutePath());
                List<DownloadCallback<File>> list;
                synchronized (lock) {
                    // Removing the entry before notifying means a later loadVideo for this URL
                    // either finds the file on disk or starts a fresh download.
                    list = pendingCallbacks.remove(url);
                }
                if (list != null) {
                    for (DownloadCallback cb : list) {
                        // The cache copy is preferred; the file the downloader reported is the
                        // fallback.
                        if (cache.exists(url)) {
                            cb.onSuccess(cache.getFile(url));
                        } else {
                            cb.onSuccess(file); // 兜底用当前返回
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                Logger.logError("VideoLoader", "onFailure: " + statusCode + ", " + message);
                List<DownloadCallback<File>> list;
                synchronized (lock) {
                    list = pendingCallbacks.remove(url);
                }
                if (list != null) {
                    for (DownloadCallback cb : list) {
                        cb.onFailure(statusCode, message);
                    }
                }
            }
        });
    }

    /**
     * Returns the duration in milliseconds as parsed from the metadata string, or 0 for a null,
     * missing or unreadable file or an absent or non-numeric value.
     */
    public static long getVideoDuration(File videoFile) {
        if (videoFile == null || !videoFile.exists()) return 0;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // Frees the retriever's native resources even when reading failed.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
