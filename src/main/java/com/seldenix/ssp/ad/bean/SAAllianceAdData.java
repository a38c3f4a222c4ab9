/*
 * Most fields are private with getters, while monitor, shake and the interaction and jump fields
 * are public and can be set directly. A parcel carries one string: writeToParcel serializes the
 * whole object, nested Material, Monitor and Shake included, and CREATOR parses that string into a
 * new instance.
 */
package com.seldenix.ssp.ad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.seldenix.ssp.ad.compat.SDKKeepAll;

/**
 * One ad as the ad server sends it. It travels between screens as a Parcelable, written as its
 * own JSON, so the nested beans need no parcel code of their own.
 */
@SDKKeepAll
public class SAAllianceAdData implements Parcelable {
    private String requestid;
    private String parentCrequestid;
    /** 缓存有效期，单位: 秒 */
    private long cacheTimeout;
    /**
     * Kept as the string the server sends; any numeric use must parse it.
     */
    private String price;
    private String styleId;
    /** 2 为横屏 */
    private int rdirection;
    /** 激励时间，单位: 秒 */
    private int rewardTime;
    /** 0 本地发放激励，其他值由服务端验证 */
    private int verifyWithServer;
    /** 开屏点击跟随: 0 剩余时长已过则关闭，2 直接关闭 */
    private int splashClickFollow;
    private String tagCode;
    private int webViewCloseAccess;
    private int webViewCloseCache;
    private int webViewReplaceTagCode;
    private Material material;

    /**
     * Public and null when the JSON leaves it out, like shake.
     */
    public Monitor monitor;
    public Shake shake;
    /** 0 点击，1 摇一摇，2 摇一摇样式2 */
    public int interactionType;
    /** 0 落地页，1 deeplink，2 应用下载 */
    public int ldptype;
    /** 落地页地址 */
    public String ldp;
    public String deeplink;
    public String downloadUrl;
    /** 0 下载完成，1 开始安装，2 点击安装，3 安装完成 即发放激励 */
    public int downloadType;
    public int deepLinkCd;
    public int hasJumpCd;
    public int jumpDelay;

    public Material getMaterial() {
        return material;
    }

    public String getRequestid() {
        return requestid;
    }

    public String getParentCrequestid() {
        return parentCrequestid;
    }

    public long getCacheTimeout() {
        return cacheTimeout;
    }

    public String getPrice() {
        return price;
    }

    public String getStyleId() {
        return styleId;
    }

    public int getRdirection() {
        return rdirection;
    }

    public int getRewardTime() {
        return rewardTime;
    }

    public int getVerifyWithServer() {
        return verifyWithServer;
    }

    public int getSplashClickFollow() {
        return splashClickFollow;
    }

    public String getTagCode() {
        return tagCode;
    }

    public int getWebViewCloseAccess() {
        return webViewCloseAccess;
    }

    public int getWebViewCloseCache() {
        return webViewCloseCache;
    }

    public int getWebViewReplaceTagCode() {
        return webViewReplaceTagCode;
    }

    @Override
    public int describeContents() {
        // The parcel holds only a string and no file descriptors, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new Gson with default settings writes every non-static, non-transient field and leaves
        // out nulls, which read back as null. flags is ignored, and CREATOR is skipped because it
        // is static.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<SAAllianceAdData> CREATOR = new Creator<SAAllianceAdData>() {
        @Override
        public SAAllianceAdData createFromParcel(Parcel in) {
            // Reads back the single string written by writeToParcel. Any value added to the parcel
            // must be written and read in the same order in both methods.
            return new Gson().fromJson(in.readString(), SAAllianceAdData.class);
        }

        @Override
        public SAAllianceAdData[] newArray(int size) {
            // Slots start null; Parcel fills them through createFromParcel.
            return new SAAllianceAdData[size];
        }
    };
}
