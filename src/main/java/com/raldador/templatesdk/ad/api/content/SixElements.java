/*
 * A read-only set of six app details: the name, author and version name, and the privacy,
 * permission and function URLs.
 */
package com.raldador.templatesdk.ad.api.content;

/**
 * 六要素
 */
public interface SixElements {

    String getAppName();

    String getAuthorName();

    String getAppVersionName();

    String getPrivacyUrl();

    String getAppPermissionUrl();

    String getAppFunctionUrl();

}
