/*
 * Carries a URL list and four strings, all set once by the constructor and read back through
 * getters; toString prints the list through its own toString and quotes each string.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

import java.util.List;

@SDKKeepAll
public class YTAdInfo {
    private final List<String> url;
    private final String clickUrl;
    private final String adTitle;
    private final String adDesc;
    private final String adRequestId;

    public YTAdInfo(List<String> url, String clickUrl, String adTitle, String adDesc, String adRequestId) {
        // The list is stored as passed and getUrl hands back that same reference, so later changes
        // to the caller's list show through here even though the field is final.
        this.url = url;
        this.clickUrl = clickUrl;
        this.adTitle = adTitle;
        this.adDesc = adDesc;
        this.adRequestId = adRequestId;
    }

    public List<String> getUrl() {
        return url;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public String getAdRequestId() {
        return adRequestId;
    }

    @Override
    public String toString() {
        return "YTAdInfo{" +
                "url=" + url +
                ", clickUrl='" + clickUrl + '\'' +
                ", adTitle='" + adTitle + '\'' +
                ", adDesc='" + adDesc + '\'' +
                ", adRequestId='" + adRequestId + '\'' +
                '}';
    }
}
