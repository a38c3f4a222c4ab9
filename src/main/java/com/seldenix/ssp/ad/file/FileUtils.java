/*
 * Static helpers for the file caches: recursive delete, cache-name hashing and whole-file text
 * reading. toTmpFile and commitTmpFile pair up so content can be written under "<name>.tmp" and
 * then renamed to its final name.
 */
package com.seldenix.ssp.ad.file;

import android.os.Build;

import com.seldenix.ssp.ad.hash.Md5Hasher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;

public final class FileUtils {
    /**
     * A missing path is ignored, and no success or failure is reported to the caller.
     */
    public static void deleteFile(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                deleteDirectory(fileOrDirectory);
            } else {
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Children are deleted before the directory because File.delete fails on a non-empty
     * directory. The first failure stops the walk and leaves the remaining entries in place.
     */
    private static boolean deleteDirectory(File directory) {
        if (!directory.exists()) {
            return false;
        }

        if (!directory.isDirectory()) {
            return false;
        }

        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    if (!deleteDirectory(file)) {
                        return false;
                    }
                } else {
                    if (!file.delete()) {
                        System.err.println("Failed to delete the file: " + file.getAbsolutePath());
                        return false;
                    }
                }
            }
        }

        if (!directory.delete()) {
            System.err.println("Failed to delete the directory: " + directory.getAbsolutePath());
            return false;
        }

        return true;
    }

    public static String buildCacheFileName(String source, boolean includeExtension) {
        if (!includeExtension) {
            return Md5Hasher.md5(source);
        }

        String extension = "";
        try {
            String path = new URL(source).getPath();
            int dotIndex = path.lastIndexOf(".");
            // A trailing dot, or no dot at all, leaves the extension empty.
            if (dotIndex > 0 && dotIndex < path.length() - 1) {
                extension = path.substring(dotIndex + 1).toLowerCase();
            }
        } catch (Exception ignored) {
            // URL 解析失败，则视为无后缀
        }

        if (extension.isEmpty()) {
            // Sources that do not parse as URLs also land here and are hashed alone.
            return Md5Hasher.md5(source);
        } else {
            return Md5Hasher.md5(source) + "." + extension;
        }

    }
    /**
     * Reads the whole file into memory in chunks of 4096 chars. The API 26+ path decodes as UTF-8;
     * the older path uses the platform default charset.
     */
    public static String readFileToString(File file) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            reader = new BufferedReader(Files.newBufferedReader(file.toPath()));
        } else {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        }

        try {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                stringBuilder.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }

        return stringBuilder.toString();
    }
    /**
     * Example: "x.mp4.tmp" becomes "x.mp4". If the name lacks the ".tmp" suffix, or the rename
     * fails, tmpFile is returned unchanged, so callers can compare the result to tell which
     * happened.
     */
    public static File commitTmpFile(File tmpFile) {
        File realFile = new File(tmpFile.getParent(), tmpFile.getName().replace(".tmp", ""));
        boolean renameSuc = false;
        if (tmpFile.exists() && tmpFile.getName().endsWith(".tmp")) {
            renameSuc = tmpFile.renameTo(realFile);
        }
        return (renameSuc ? realFile : tmpFile);
    }

    /**
     * The inverse naming of commitTmpFile: it only builds the name and creates nothing on disk.
     */
    public static File toTmpFile(File realFile) {
        return new File(realFile.getParent(), realFile.getName() + ".tmp");
    }

}
