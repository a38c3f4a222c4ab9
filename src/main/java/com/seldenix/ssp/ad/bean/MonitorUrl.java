/*
 * Plain mutable bean holding a url string, an sdkid string and an int time, each set and read
 * through an unchecked setter and getter.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

/**
 * @Title: MonitorUrl.java
 * @Package com.seldenix.ssp.ad.bean
 */
@SDKKeepAll
public class MonitorUrl {
    private String sdkid;

    public void setSdkid(String sdkid) {
        this.sdkid = sdkid;
    }

    public String getSdkid() {
        return sdkid;
    }

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Defaults to 0 until setTime runs; no range or unit is enforced.
     */
    private int time;

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

}
