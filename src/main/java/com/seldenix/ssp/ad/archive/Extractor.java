/*
 * An abstract base that stores a source archive path and a destination directory for subclasses;
 * extract does the work and may throw IOException.
 */
package com.seldenix.ssp.ad.archive;

import java.io.IOException;

/**
 * 解压器基类
 */
public abstract class Extractor {
    protected final String sourcePath;
    protected final String destPath;

    public Extractor(String zipFile, String destDir) {
        this.sourcePath = zipFile;
        this.destPath = destDir;
    }

    public abstract void extract() throws IOException;
}
