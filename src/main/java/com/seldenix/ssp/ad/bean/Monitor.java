/*
 * Holds five lists of MonitorUrl entries and one Advml value as a plain mutable bean, each read
 * and written through a matching getter and setter. Every field starts as null and stays null
 * until its setter runs, and no method checks, copies or combines them.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

import java.util.List;

/**
 * @Title: Monitor.java
 * @Package com.seldenix.ssp.ad.bean
 */
@SDKKeepAll
public class Monitor {
    private List<MonitorUrl> pa;

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getPa; every other list setter here works the same way.
     */
    public void setPa(List<MonitorUrl> pa) {
        this.pa = pa;
    }

    public List<MonitorUrl> getPa() {
        return pa;
    }

    private Advml advml;

    public void setAdvml(Advml advml) {
        this.advml = advml;
    }

    public Advml getAdvml() {
        return advml;
    }

    private List<MonitorUrl> ca;

    public void setCa(List<MonitorUrl> ca) {
        this.ca = ca;
    }

    public List<MonitorUrl> getCa() {
        return ca;
    }

    private List<MonitorUrl> ldpca;

    public void setLdpca(List<MonitorUrl> ldpca) {
        this.ldpca = ldpca;
    }

    public List<MonitorUrl> getLdpca() {
        return ldpca;
    }

    private List<MonitorUrl> lurl;

    public void setLurl(List<MonitorUrl> lurl) {
        this.lurl = lurl;
    }

    public List<MonitorUrl> getLurl() {
        return lurl;
    }

    private List<MonitorUrl> nurl;

    public void setNurl(List<MonitorUrl> nurl) {
        this.nurl = nurl;
    }

    public List<MonitorUrl> getNurl() {
        return nurl;
    }

}
