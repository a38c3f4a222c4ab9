/*
 * Singleton AbstractFileManager for downloaded files, kept in nmssp_download under the
 * application's external cache directory. Each file is named by hashing its URL and keeping the
 * URL's extension.
 */
package com.seldenix.ssp.ad.file;

import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;

import java.io.File;

public class DownloadCache extends AbstractFileManager {


    private DownloadCache(String cacheDir) {
        // With a limit of 0, clearFilesIfNeeded would treat every file as excess, removing at most
        // 50 per call.
        super(new File(cacheDir), 0);
    }

    private static volatile DownloadCache instance = null;

    public static DownloadCache getInstance() {
        if (instance == null) {
            synchronized (DownloadCache.class) {
                if (instance == null) {
                    instance = new DownloadCache(getCacheDir());
                }
            }
        }
        return instance;
    }

    @Override
    public final String buildFileName(String url) {
        // Passing true keeps the extension, so a URL whose path ends in ".apk" maps to an md5 name
        // ending in ".apk".
        return FileUtils.buildCacheFileName(url, true);
    }

    public static String getCacheDir() {
        if (SDKApplicationUtils.getInstance().getApplication() == null) {
            return null;
        }
        return SDKApplicationUtils.getInstance().getApplication().getExternalCacheDir() + "/nmssp_download";
    }
}
