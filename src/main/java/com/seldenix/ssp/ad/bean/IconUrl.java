/*
 * Holds three public, mutable strings with no checks; toString wraps each value in single quotes,
 * so a null field prints as 'null'.
 */
package com.seldenix.ssp.ad.bean;

public final class IconUrl {
    public String rewardTaskBg;
    public String rewardTaskSuccess;
    public String rewardTaskNo;

    @Override
    public final String toString() {
        return "IconUrl{" +
                "rewardTaskBg='" + rewardTaskBg + '\'' +
                ", rewardTaskSuccess='" + rewardTaskSuccess + '\'' +
                ", rewardTaskNo='" + rewardTaskNo + '\'' +
                '}';
    }
}
