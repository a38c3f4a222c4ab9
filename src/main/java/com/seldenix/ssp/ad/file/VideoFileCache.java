/*
 * Keeps video downloads in a named subdirectory of the file cache, passing 10 to
 * AbstractFileManager.
 */
package com.seldenix.ssp.ad.file;

/**
 * 视频文件缓存，位于文件缓存根目录下的子目录
 */
public final class VideoFileCache extends AbstractFileManager {

    public VideoFileCache(String name) {
        super(name, 10);
    }

    @Override
    public final String buildFileName(String url) {
        return FileUtils.buildCacheFileName(url, true);
    }
}
