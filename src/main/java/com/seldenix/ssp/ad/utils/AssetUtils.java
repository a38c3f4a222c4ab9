package com.seldenix.ssp.ad.utils;

import android.app.Application;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class AssetUtils {

    /**
     * Returns null only when context is null. Line breaks are dropped. A missing or unreadable
     * asset yields whatever was read before the failure, possibly "".
     */
    public static String readAssetText(Application context, String assName) {
        StringBuilder stringbuilder = new StringBuilder();
        if (context == null) {
            return null;
        }
        try (BufferedReader
                    bf = new BufferedReader(new InputStreamReader(context.getAssets().open(assName)))) {

            String line;
            while ((line = bf.readLine()) != null) {
                stringbuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringbuilder.toString();
    }
}
