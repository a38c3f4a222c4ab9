/*
 * Keeps a flat directory of cached files whose names come from the subclass's buildFileName, and
 * every lookup joins cacheDir, "/" and that name. The constructor creates the directory, and any
 * missing parents, before the manager is used. clearFilesIfNeeded trims the directory toward
 * maxFileCount by deleting the least recently modified entries. The trimming runs on one static
 * single-thread executor shared by all instances, and runAsync lets callers queue work behind
 * those trims.
 */
package com.seldenix.ssp.ad.file;

import android.text.TextUtils;

import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractFileManager {
    public final String cacheDir;
    private final long maxFileCount;
    private static final int MAX_DELETE_PER_CLEAR = 50;
    String logTag = "AbstractFileManager";
    /**
     * Static, so the trim tasks of every subclass and all runAsync tasks run one at a time, in the
     * order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * name is a sub-folder of the SDK's file-cache root, filesDir/com.yt.ad.file.cache.
     */
    public AbstractFileManager(String name, long maxFileCount) {
        this(new File(SDKApplicationUtils.getInstance().getContext().getFilesDir(), "com.yt.ad.file.cache/" + name), maxFileCount);
    }

    /**
     * Package-private so a subclass can place its directory outside the filesDir cache root, as
     * DownloadCache does.
     */
    AbstractFileManager(File dir, long maxFileCount) {
        this.cacheDir = dir.getPath();
        this.maxFileCount = maxFileCount;
        makeDirIfNeeded(cacheDir);
    }

    /**
     * A null or empty name is logged and reported as absent instead of resolving to the directory
     * itself.
     */
    public final boolean exists(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            Logger.logError("ADallianceLog", "File Name Is Null");
            return false;
        }
        String filePath = cacheDir + "/" + buildFileName(fileName);
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Unlike exists, there is no empty-name check here, and null is returned when nothing is on
     * disk.
     */
    public final File getFile(String fileName) {
        String filePath = cacheDir + "/" + buildFileName(fileName);
        File file = new File(filePath);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public abstract String buildFileName(String url);

    private void makeDirIfNeeded(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            return;
        }
        if (dir.mkdir()) {
            return;
        }
        // getParent is null only at the filesystem root, which ends the upward recursion.
        if (dir.getParent() == null) {
            return;
        }
        Logger.logDebug(logTag, "makeDirIfNeeded, mkdir failed, path: " + path);
        // Create the missing parents first, then retry this directory once
        makeDirIfNeeded(dir.getParent());
        dir.mkdir();
    }

    /**
     * Returns the path whether or not the file exists, so it can serve as a download target.
     */
    public final String getFilePath(String fileName) {
        return cacheDir + "/" + buildFileName(fileName);
    }
    public final void clearFilesIfNeeded() {
        Logger.logInfo(logTag, "保留的文件个数 " + maxFileCount);
        executor.execute(() -> {
            try {
                // A negative limit turns trimming off; zero means every file is a candidate.
                if (maxFileCount < 0) {
                    return;
                }
                File folder = new File(cacheDir);
                if (!folder.exists()) {
                    return;
                }
                File[] files = folder.listFiles();
                if (files == null) return;

                Logger.logInfo(logTag, "当前文件数量: " + files.length);


                // At or under the limit nothing is sorted or deleted.
                if (files.length <= maxFileCount) return;

                Logger.logInfo(logTag, "当前文件数量: " + files.length + "，超出限制: " + maxFileCount);

                // Oldest files first
                Arrays.sort(files, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));

                // Example: with 70 files and maxFileCount 10, excess is 60 and realDelete is 50,
                // so the 10 remaining extras wait for a later call.
                int excess = (int) (files.length - maxFileCount);
                Logger.logInfo(logTag, "多余文件数量: " + excess);

                int realDelete = Math.min(excess, MAX_DELETE_PER_CLEAR);
                Logger.logInfo(logTag, "本次实际删除的文件数: " + realDelete);

                for (int i = 0; i < realDelete; i++) {
                    File file = files[i];
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }

                Logger.logInfo(logTag, "清理完成，共删除 " + realDelete + " 个旧文件");

            } catch (Exception e) {
                SDKLogRecord record = SDKLogRecord.buildErrorRecord(
                        e,
                        "001",
                        "AbstractFileManager: clearFilesIfNeeded"
                );
                SDKLogReporter.getInstance().push(record);
                e.printStackTrace();
            }
        });
    }

    /**
     * The task waits behind any trims already queued.
     */
    public static void runAsync(Runnable task) {
        executor.execute(task);
    }
}
