/*
 * Describes one ad's content, which each TemplateAdLoader method takes as input. Implementations
 * must supply the title, description, call-to-action text, image and video URLs and the video
 * flag. Template, app info, logo, countdown and icon have defaults.
 */
package com.raldador.templatesdk.ad.api;

import android.graphics.Bitmap;

public interface NativeAdData {
    /**
     * 广告模版。
     */
    default String getTemplate() {return "";}

    String getTitle();

    String getDesc();
    /**
     * App 广告按钮。
     */
    String getCallToActionText();

    String getImageUrl();

    String getVideoUrl();

    /**
     * Defaults to null, so callers must check for it before reading app details.
     */
    default AppInfo getAppInfo() { return null; }

    default String getLogoUrl() { return null; }

    default Bitmap getLogoBitMap() { return null; }

    boolean isVideoAd();

    default Integer getCountDown() { return null; }

    default String getIconUrl() { return null; }

    interface AppInfo {

        String getName();

        String getAuthor();

        String getVersionName();

        String getPrivacyUrl();

        String getPermissionUrl();

        String getFunctionUrl();

        String getAppIconUrl();

    }
}
