/*
 * Stores each cached ad as a file in the app's internal files directory, under a folder for the
 * app id and the ad type. writeAd turns the ad into JSON with Gson, passes it through
 * CryptoUtils.encryptWithDES3 and replaces any earlier file of that name. readAd reverses those
 * steps with decryptWithDES3 and Gson. The caller chooses the file name, and AdCacheManager keeps
 * each file's price, expiry and status records.
 */
package com.seldenix.ssp.ad.cache;

import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.codec.CryptoUtils;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.core.internal.SDKManager;
import com.seldenix.ssp.ad.file.FileUtils;
import com.seldenix.ssp.ad.utils.Logger;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class AdCacheFiles {
    /**
     * This value is evaluated once, when the class first loads, so the SDKManager instance must
     * already hold the app id at that point. It then stays fixed for the rest of the process.
     */
    public static final String cachePathPrefix =
            "com.yt.ad.file.cache/cachead/" + SDKManager.getInstance().getBasicInfo().get("appid")
                    + "/";

    /**
     * 获取 广告缓存文件所在路径
     *
     * @param adType 子目录名
     * @return 路径
     */
    public static File getCacheDir(String adType) {
        File cacheDir = new File(SDKApplicationUtils.getInstance().getApplication().getFilesDir(),
                cachePathPrefix + adType);
        // The whole folder chain is created on first use; later calls find it present and simply
        // return it.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 写入缓存广告数据
     * @param directory 路径
     * @param fileNameBase64 文件名
     * @param cacheAd 广告数据
     */
    public static void writeAd(File directory, String fileNameBase64,
            SAAllianceAdData cacheAd) {
        Logger.logInfo("SDKCacheAdFileUtils",
                "writeAd: \n" + "directory->" + directory + "\n" + "fileName->"
                        + fileNameBase64 + "\n" + "requestId->" + cacheAd.getRequestid());
        Gson gson = new Gson();
        String adStr = gson.toJson(cacheAd);
        adStr = CryptoUtils.encryptWithDES3(adStr,
                "YOUR_DES3_KEY",
                "YOUR_DES3_IV");
        File file = new File(directory, fileNameBase64);
        // Existing content is replaced by deleting the file and creating it again. When either
        // deletion or creation fails, the method logs and returns without writing.
        if (file.exists()) {
            if (!file.delete()) {
                Logger.logError("SDKCacheAdFileUtils",
                        "writeAd: Failed to delete existing file");
                return;
            }
        }
        try {
            boolean created = file.createNewFile();
            if (!created) {
                Logger.logError("SDKCacheAdFileUtils",
                        "writeAd: create file fail");
                return;
            }
        } catch (IOException e) {
            Logger.logException("SDKCacheAdFileUtils", "writeAd: ", e);
            return;
        }
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            int chunkSize = 1000;
            int start = 0;
            int totalLength = adStr.length();
            // The string is written in 1000-character slices. For example, 2500 characters give
            // ceil(2.5) = 3 slices: [0,1000), [1000,2000) and [2000,2500). An empty string gives
            // no slices and an empty file.
            int chunks = (int) Math.ceil((double) totalLength / chunkSize);
            for (int i = 0; i < chunks; i++) {
                start = i * chunkSize;
                int end = Math.min(start + chunkSize, totalLength);
                writer.write(adStr.substring(start, end));
            }
            writer.flush();
        } catch (IOException e) {
            Logger.logException("SDKCacheAdFileUtils", "writeAd: ", e);
        }
    }

    /**
     * 读取广告数据
     */
    public static SAAllianceAdData readAd(File directory, String fileNameBase64) {
        Logger.logInfo("SDKCacheAdFileUtils",
                "readAd: \n" + "directory->" + directory + "\n" + "fileName->"
                        + fileNameBase64);
        File file = new File(directory, fileNameBase64);
        // Returns null when the file is missing and also when reading fails with an IOException.
        // Any unchecked exception from decryption or from Gson reaches the caller.
        if (!file.exists()) {
            Logger.logError("SDKCacheAdFileUtils", "readAd: no exist");
            return null;
        }
        SAAllianceAdData cacheData = null;
        try {
            String adDataStr = FileUtils.readFileToString(file);
            adDataStr = CryptoUtils.decryptWithDES3(adDataStr,
                    "YOUR_DES3_KEY",
                    "YOUR_DES3_IV");
            Gson gson = new Gson();
            cacheData = gson.fromJson(adDataStr, SAAllianceAdData.class);
        } catch (IOException e) {
            Logger.logException("SDKCacheAdFileUtils", "readAd: ", e);
        }
        return cacheData;
    }

    /**
     * 删除广告数据
     */
    public static void deleteAd(File directory, String fileName) {
        // Delegates to FileUtils.deleteFile with the same directory-plus-name path that writeAd
        // and readAd use.
        File file = new File(directory, fileName);
        FileUtils.deleteFile(file);
    }

}
