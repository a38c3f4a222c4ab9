/*
 * Has no setters or constructor, so only reflection-based deserialization fills it; otherwise
 * valid is false and both strings are null.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

/**
 * The ad server's answer to a reward verification.
 */
@SDKKeepAll
public class RewardInfo {
    private boolean valid;
    private String transId;
    private String msg;

    public boolean isValid() {
        return valid;
    }

    public String getTransId() {
        return transId;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Strings are wrapped in quotes, so a null msg prints as 'null', as in
        // RewardInfo{valid=true, transId='t1', msg='null'}.
        return "RewardInfo{valid=" + valid + ", transId='" + transId + "', msg='" + msg + "'}";
    }
}
