/*
 * Mutable bean holding an int number, an integer list and a string count through getters and
 * setters, annotated with SDKKeep.
 */
package com.seldenix.ssp.ad.utils;

import com.seldenix.ssp.ad.compat.SDKKeep;

import java.util.List;

@SDKKeep
public class TimeInfo {
    private int timeNo;
    private List<Integer> timeRange;
    private String count;

    public int getTimeNo() {
        return timeNo;
    }

    public void setTimeNo(int timeNo) {
        this.timeNo = timeNo;
    }

    public List<Integer> getTimeRange() {
        return timeRange;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through the getter.
     */
    public void setTimeRange(List<Integer> timeRange) {
        this.timeRange = timeRange;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
