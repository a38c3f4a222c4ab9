/*
 * A data bean with getters only: no setters and no constructor. Its fields are filled by
 * field-level JSON deserialization, as when Gson rebuilds SAAllianceAdData from a parcel. Field
 * names act as the JSON keys, so renaming a field breaks parsing of that value.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

import java.util.List;

/**
 * An ad's creative: texts, images, video and, for an app ad, the app's details. Duration is in
 * seconds.
 */
@SDKKeepAll
public class Material {
    private String title;
    private String desc;
    private String iconurl;
    /**
     * Null when the JSON has no such key, so callers must check before indexing.
     */
    private List<String> imgurl;
    /** 主图宽高，单位: 像素 */
    private int imgwidth;
    /**
     * Image height in pixels, like imgwidth; both stay 0 when absent.
     */
    private int imgheight;
    private String videourl;
    private String adm;
    /**
     * 0 when the JSON gives no duration, which is also what a missing video looks like.
     */
    private long duration;
    /**
     * The app fields from here down stay null when the JSON omits them, as for an ad that is not
     * an app.
     */
    private String apkname;
    private String packagename;
    private String appPublisher;
    private String versionName;
    private String appIntro;
    private String permissionUrl;
    private String privacyUrl;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconurl() {
        return iconurl;
    }

    public List<String> getImgurl() {
        return imgurl;
    }

    public int getImgwidth() {
        return imgwidth;
    }

    public int getImgheight() {
        return imgheight;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getAdm() {
        return adm;
    }

    public long getDuration() {
        return duration;
    }

    public String getApkname() {
        return apkname;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getAppPublisher() {
        return appPublisher;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppIntro() {
        return appIntro;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
