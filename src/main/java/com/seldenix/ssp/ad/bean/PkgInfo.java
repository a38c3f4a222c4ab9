/*
 * Values are set only by the constructor, and nothing in this class reassigns them. Only dpHead
 * and code have getters.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

/**
 * An app the server asks about: its package, the deeplink head that opens it, and its code.
 */
@SDKKeepAll
public class PkgInfo {
    private String packageName;
    private String dpHead;
    private String code;

    /**
     * Stores the three values as given and accepts null for any of them.
     */
    public PkgInfo(String packageName, String dpHead, String code) {
        this.packageName = packageName;
        this.dpHead = dpHead;
        this.code = code;
    }

    public String getDpHead() {
        return dpHead;
    }

    public String getCode() {
        return code;
    }
}
