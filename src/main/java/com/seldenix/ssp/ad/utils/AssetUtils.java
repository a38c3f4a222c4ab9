/*
 * Returns an asset's text by passing the application and asset name to the template library's
 * readAsset.
 */
package com.seldenix.ssp.ad.utils;

import android.app.Application;

import com.raldador.templatesdk.util.TemplateUtils;

public final class AssetUtils {

    public static String readAssetText(Application context, String assetName) {
        return TemplateUtils.readAsset(context, assetName);
    }
}
