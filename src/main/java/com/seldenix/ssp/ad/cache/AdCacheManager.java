/*
 * Keeps at most five cached ads of one ad type. Each file from AdCacheFiles is paired with three
 * CacheStore records, all keyed by the file name: an expiry time, a price and an availability
 * flag. On construction, every file on disk is checked and is either marked available or deleted.
 * putCacheAd writes the file and its records, then evicts the entries that expire soonest.
 * getBestCacheAd picks the highest-priced file that is valid and available, marks it taken and
 * returns its contents.
 */
package com.seldenix.ssp.ad.cache;

import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.codec.ApkNameResolver;
import com.seldenix.ssp.ad.codec.CryptoUtils;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdCacheManager {

    private CacheStore cacheStore;
    private File cacheDir;
    /**
     * Shared by every instance. It maps an ad's parent request id to the cache file that
     * getBestCacheAd handed out for it.
     */
    public static Map<String, String> cacheKeysByRequestId = new HashMap<>();

    public AdCacheManager(String adType) {
        cacheStore = CacheStore.getInstance();
        // The preferences behind CacheStore are initialised with the same name on every
        // construction, before any record is read below.
        cacheStore.prefs.init(SDKApplicationUtils.getInstance().getApplication(),
                "yt_ad_sdk_sp_cache_ad");
        cacheDir = AdCacheFiles.getCacheDir(adType);
        loadExistingCache();
    }

    /**
     * 加载本地缓存
     */
    private void loadExistingCache() {
        String[] cacheFiles = listCacheFiles();
        if (cacheFiles == null) {
            return;
        }
        for (String fileName : cacheFiles) {
            Logger.logInfo("SDKCacheAd", "init file list -> " + fileName);
            // Valid files are marked available again here, including one that an earlier
            // getBestCacheAd call had marked taken.
            if (isCacheValid(fileName)) {
                cacheStore.setCacheStatus(fileName, true);
            } else {
                deleteCache(fileName);
            }
        }
    }

    /**
     * 删除广告数据
     *
     * @param fileName 文件名称
     */
    public final void deleteCache(String fileName) {
        // Removes the status, expiry and price records and then the file, which are the same four
        // pieces that putCacheAd creates.
        Logger.logInfo("SDKCacheAd", "delete " + fileName);
        cacheStore.removeCacheStatus(fileName);
        cacheStore.removeExpireTime(fileName);
        cacheStore.removeAdPrice(fileName);
        AdCacheFiles.deleteAd(cacheDir, fileName);
    }

    /**
     * 获取最高价本地广告 (调用此方法会清除该缓存的可用状态)
     *
     * @return 广告
     */
    public final SAAllianceAdData getBestCacheAd() {
        String[] fileNameList = listCacheFiles();
        if (fileNameList == null) {
            return null;
        }
        // The search starts at 0 and replaces the best only on a strictly higher price, so the
        // first file in list order wins a tie. File.list gives no set order.
        double maxPrice = 0;
        String bestFileName = null;
        try {
            // 从本地列表中读出最高价
            for (String fileName : fileNameList) {
                // A file qualifies only if it passes isCacheValid and its status flag, read
                // straight from the "_cache_status" preference key, is still true.
                if (isCacheValid(fileName) && cacheStore.prefs.getBoolean(fileName + "_cache_status")) {
                    double cacheAdPrice = cacheStore.getAdPrice(fileName);
                    Logger.logInfo("SDKCacheAd",
                            "to compare cacheAd " + fileName + ", price " + cacheAdPrice);
                    if (cacheAdPrice > maxPrice) {
                        maxPrice = cacheAdPrice;
                        bestFileName = fileName;
                    }
                }
            }
            if (!ApkNameResolver.areAllNonEmpty(bestFileName)) {
                return null;
            }
            // The flag is cleared before the file is read, so the entry stays taken even when
            // readAd returns null.
            cacheStore.setCacheStatus(bestFileName, false);
            SAAllianceAdData bestAd = AdCacheFiles.readAd(cacheDir, bestFileName);
            if (bestAd == null) {
                return null;
            }
            // 以parentCrequestId为key记录对应的缓存fileName
            cacheKeysByRequestId.put(bestAd.getParentCrequestid(), bestFileName);
            Logger.logInfo("SDKCacheAd",
                    "return cacheAd " + bestFileName + ", price " + maxPrice);
            return bestAd;
        } catch (Exception e) {
            Logger.logError("SDKCacheAd", e.getMessage());
        }
        return null;
    }

    /**
     * 写入广告数据和数据状态
     *
     * @param cacheAd 广告数据
     */
    public final void putCacheAd(SAAllianceAdData cacheAd) {
        if (cacheAd == null || !ApkNameResolver.areAllNonEmpty(cacheAd.getParentCrequestid())) {
            return;
        }
        // The parent request id, passed through CryptoUtils.encryptBase64, becomes the file name
        // and the key prefix of every preference record for this ad.
        String cacheFileName = CryptoUtils.encryptBase64(cacheAd.getParentCrequestid());
        Logger.logInfo("SDKCacheAd", "putCacheAd: -> " + cacheFileName);
        try {
            AdCacheFiles.writeAd(cacheDir, cacheFileName, cacheAd);
            // 填充缓存状态
            // expire time
            long cacheTimeout = cacheAd.getCacheTimeout();
            // cacheTimeout is read as seconds, so 600 gives 600,000 ms. Zero or a negative value
            // falls back to 12 hours, which is 43,200,000 ms.
            long cacheTimeoutMill = cacheTimeout <= 0 ? (12 * 60 * 60 * 1000L) : cacheTimeout * 1000;
            long expireTime = System.currentTimeMillis() + cacheTimeoutMill;
            cacheStore.prefs.putLong(cacheFileName + "_expire_time", expireTime);

            // ad price
            String adPriceStr = cacheAd.getPrice();
            // A missing or empty price stays at -1, which isCacheValid rejects, so such an ad is
            // stored but never served. Price text that is not a number throws and lands in the
            // catch below, after the file has already been written.
            double adPrice = -1;
            if (!(adPriceStr == null || adPriceStr.isEmpty())) {
                adPrice = Double.parseDouble(adPriceStr);
            }
            String encodeBase64AdPriceStr = CryptoUtils.encryptBase64(String.valueOf(adPrice));
            cacheStore.prefs.putString(cacheFileName + "_ad_price", encodeBase64AdPriceStr);
            cacheStore.setCacheStatus(cacheFileName, true);

            // The listing includes the file just written, so with five older files the list holds
            // six and one of them is evicted.
            String[] fileNameList = listCacheFiles();
            if (fileNameList == null) {
                return;
            }
            List<String> fileNameArrayList = new ArrayList<>(Arrays.asList(fileNameList));
            // 缓存上限为5个
            while (fileNameArrayList.size() > 5) {
                // The search starts from the new file, so an older file is evicted only if it
                // expires strictly sooner. If none does, the new file itself is removed.
                long nearExpireTime = cacheStore.getExpireTime(cacheFileName);
                String nearExpireFile = cacheFileName;
                for (String fileName : fileNameArrayList) {
                    long cacheAdExpire = cacheStore.getExpireTime(fileName);
                    if (cacheAdExpire < nearExpireTime) {
                        nearExpireTime = cacheAdExpire;
                        nearExpireFile = fileName;
                    }
                }
                fileNameArrayList.remove(nearExpireFile);
                deleteCache(nearExpireFile);
            }
        } catch (Exception e) {
            Logger.logError("SDKCacheAd", e.getMessage());
        }
    }

    private String[] listCacheFiles() {
        if (cacheDir == null) {
            return null;
        }
        return cacheDir.list();
    }

    private boolean isCacheValid(String fileName) {
        double price = cacheStore.getAdPrice(fileName);
        // A price of 0 or less, or an expiry time that has already passed, makes the entry
        // invalid.
        if (price <= 0) {
            return false;
        }
        long expire = cacheStore.getExpireTime(fileName);
        if (expire < System.currentTimeMillis()) {
            return false;
        }
        return true;
    }
}
