/*
 * Stores downloaded images in a named subdirectory of the file cache, passing 50 to
 * AbstractFileManager where the video cache passes 10.
 */
package com.seldenix.ssp.ad.image2;

import com.seldenix.ssp.ad.file.AbstractFileManager;
import com.seldenix.ssp.ad.file.FileUtils;

/**
 * 图片磁盘缓存，位于文件缓存根目录下的子目录
 */
public final class DiskCache extends AbstractFileManager {

    public DiskCache(String name) {
        super(name, 50);
    }

    @Override
    public final String buildFileName(String url) {
        return FileUtils.buildCacheFileName(url, true);
    }
}
