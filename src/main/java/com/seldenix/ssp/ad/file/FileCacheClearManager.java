/*
 * Singleton owner of the video, image and icon caches. clearCache measures the
 * filesDir/com.yt.ad.file.cache tree on the caller's thread, queues trims of the video and image
 * caches, then queues a second measurement. The icon cache is never trimmed here.
 */
package com.seldenix.ssp.ad.file;

import android.content.Context;
import android.os.Build;

import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.image2.DiskCache;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.File;
import java.util.Arrays;

public class FileCacheClearManager {
    final VideoFileCache videoCache;
    public final DiskCache imageCache;
    public final DiskCache iconCache;
    /**
     * Sizes are in KB through integer division, so 1500 bytes reads as 1.
     */
    public long cacheSizeKb = 0;
    public long cacheSizeKbAfterClear = 0;
    private FileCacheClearManager(){
        videoCache = new VideoFileCache("video");
        imageCache = new DiskCache("image");
        iconCache = new DiskCache("icon");
    }

    private static volatile FileCacheClearManager instance;

    public static FileCacheClearManager getInstance() {
        if (instance == null) {
            synchronized (FileCacheClearManager.class) {
                if (instance == null) {
                    instance = new FileCacheClearManager();
                }
            }
        }
        return instance;
    }

    /**
     * cacheSizeKbAfterClear is set asynchronously, so reading it right after this returns the
     * previous value.
     */
    public void clearCache() {
        Context context = SDKApplicationUtils.getInstance().getContext();
        File cacheRoot = new File(context.getFilesDir() + "/com.yt.ad.file.cache");
        cacheSizeKb = getDirSize(cacheRoot) / 1024;
        Logger.logInfo("FileCacheClearManager", "file size: " + cacheSizeKb);
        if (videoCache != null) {
            videoCache.clearFilesIfNeeded();
        }
        if (imageCache != null) {
            imageCache.clearFilesIfNeeded();
        }
        // Runs on the same single-thread executor, so after the clearing tasks queued above
        AbstractFileManager.runAsync(() -> {
            File cacheRootAfterClear = new File(SDKApplicationUtils.getInstance().getContext().getFilesDir() + "/com.yt.ad.file.cache");
            cacheSizeKbAfterClear = getDirSize(cacheRootAfterClear) / 1024;
            Logger.logInfo("FileCacheClearManager", "file size: " + "清理完成后的真实大小: " + cacheSizeKbAfterClear);
        });
    }

    /**
     * Sums file lengths recursively; below API 24 it always returns 0, so both recorded sizes are
     * 0 there.
     */
    private static long getDirSize(File dir) {
        // listFiles is null for a plain file or on an I/O error, so either case counts as 0.
        if (dir == null || !dir.exists() || dir.listFiles() == null) return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Arrays.stream(dir.listFiles())
                    .mapToLong(f -> f.isDirectory() ? getDirSize(f) : f.length())
                    .sum();
        }
        return 0;
    }
}
