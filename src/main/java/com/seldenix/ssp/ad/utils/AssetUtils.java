package com.seldenix.ssp.ad.utils;

import android.app.Application;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class AssetUtils {

    /**
     * Returns null only when context is null. Line breaks are dropped. A missing or unreadable
     * asset yields whatever was read before the failure, possibly "".
     */
    public static String readAssetText(Application context, String assetName) {
        StringBuilder text = new StringBuilder();
        if (context == null) {
            return null;
        }
        try (BufferedReader
                    reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName)))) {

            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
