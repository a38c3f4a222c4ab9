/*
 * Unpacks the zip archive at the Extractor's source path into its destination path in two passes,
 * each over a freshly opened ZipInputStream, because such a stream cannot rewind. The first pass
 * only reads entry names through getRootFolder, to find one top-level folder that every entry
 * shares. The second pass strips that folder from each name, skips any entry whose canonical
 * target falls outside the destination, and writes the directories and file contents.
 */
package com.seldenix.ssp.ad.archive;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor extends Extractor {

    public ZipExtractor(String zipFile, String destDirectory) {
        super(zipFile, destDirectory);
    }

    @Override
    public void extract() throws IOException {
        File destDir = new File(destPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        ZipInputStream zipIn = null;
        // Files.newInputStream needs API level 26 (O), so older devices fall back to
        // FileInputStream; both read the same bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            zipIn = new ZipInputStream(Files.newInputStream(new File(sourcePath).toPath()));
        } else {
            zipIn = new ZipInputStream(new FileInputStream(sourcePath));
        }
        ZipEntry entry;
        String rootFolder;
        try {
            entry = zipIn.getNextEntry();
            // getRootFolder reads past every remaining entry, so this first stream is spent and is
            // closed here.
            rootFolder = getRootFolder(zipIn, entry);
        } finally {
            zipIn.close();
        }
        // The archive is reopened from the start so that the second pass sees every entry again,
        // including the first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            zipIn = new ZipInputStream(Files.newInputStream(new File(sourcePath).toPath()));
        } else {
            zipIn = new ZipInputStream(new FileInputStream(sourcePath));
        }
        String destCanonicalPath = destDir.getCanonicalPath();

        // 提取文件
        try {
            while ((entry = zipIn.getNextEntry()) != null) {
                String filePath = entry.getName();
                // 去掉zip中的公共根目录前缀
                if (rootFolder != null && filePath.startsWith(rootFolder)) {
                    // Example: with root "site/", the entry "site/css/a.css" becomes "css/a.css",
                    // and the entry "site/" itself becomes an empty name that resolves to the
                    // destination directory.
                    filePath = filePath.substring(rootFolder.length());
                }

                File newFile = new File(destPath, filePath);
                // 跳过会解压到目标目录之外的条目
                String newCanonicalPath = newFile.getCanonicalPath();
                // The check accepts the destination itself or anything beneath it. The added
                // separator keeps a sibling such as "/data/outx" from matching "/data/out". An
                // entry "../y" that resolves to "/data/y" is skipped.
                if (!newCanonicalPath.equals(destCanonicalPath)
                        && !newCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
                    zipIn.closeEntry();
                    continue;
                }
                if (entry.isDirectory()) {
                    newFile.mkdirs();
                } else {
                    // Parent folders are created here because a file entry may come without its
                    // directory entry, or before it.
                    if (newFile.getParent() != null) {
                        new File(newFile.getParent()).mkdirs();
                    }
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        byte[] buffer = new byte[1024];
                        int count;
                        // read returns -1 at the end of the current entry, so each entry's data is
                        // copied in 1024-byte chunks up to that point.
                        while ((count = zipIn.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                    }
                }
                zipIn.closeEntry();
            }
        } finally {
            zipIn.close();
        }
    }

    /**
     * Returns the folder prefix that every entry starts with, or null, and consumes the rest of
     * the stream. A first entry "app/x.html" gives "app/", a plain "x.html" gives null, and a
     * directory "a/b/" is taken whole. Any later entry outside the prefix gives null.
     */
    private static String getRootFolder(ZipInputStream zipInput, ZipEntry firstEntry) throws IOException {
        if (firstEntry == null) {
            return null;
        }

        String firstEntryName = firstEntry.getName();
        if (!firstEntry.isDirectory() && !firstEntryName.contains("/")) {
            return null;
        }

        String rootFolder = firstEntry.isDirectory() ? firstEntryName :
                firstEntryName.substring(0, firstEntryName.indexOf('/') + 1);

        boolean allInOneFolder = true;
        ZipEntry entry;
        while ((entry = zipInput.getNextEntry()) != null) {
            if (!entry.getName().startsWith(rootFolder)) {
                allInOneFolder = false;
                break;
            }
            zipInput.closeEntry();
        }

        if (allInOneFolder) {
            return rootFolder;
        }
        return null;
    }

}
