/*
 * Bean for an init configuration, with private fields behind plain getters and setters, a
 * constructor taking a and b, and an empty one. Nothing is validated or copied, so getters return
 * exactly what was stored.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

import java.util.List;
import java.util.Map;

@SDKKeepAll
public class InitConfigInfo {
	private List<String> a;
	/**
	 * A boxed Integer, so unlike the int fields below it can be null when never set.
	 */
	private Integer b;

	private Map<String, String> c;

	private List<PkgInfo> d; // 包信息
	private String templateVersion;
	private String templateFileUrl;
	private List<String> dpLimit;
	private IconUrl iconUrl;

  /**
   * These primitive ints read back as 0 when never set, so an unset value and an explicit 0 look
   * the same.
   */
  private int bootIdEnable;
  private int exStatus;
  private int exRate;

  public List<String> getA() {
		return a;
	}

	public void setA(List<String> a) {
		this.a = a;
	}

	public Integer getB() {
		return b;
	}

	public void setB(Integer b) {
		this.b = b;
	}

	public Map<String, String> getC() {
		return c;
	}

	public void setC(Map<String, String> c) {
		this.c = c;
	}

	public List<PkgInfo> getD() {
		return d;
	}

	public void setD(List<PkgInfo> d) {
		this.d = d;
	}

	public String getTemplateVersion() {
		return templateVersion;
	}

	public void setTemplateVersion(String templateVersion) {
		this.templateVersion = templateVersion;
	}

	public String getTemplateFileUrl() {
		return templateFileUrl;
	}

	public void setTemplateFileUrl(String templateFileUrl) {
		this.templateFileUrl = templateFileUrl;
	}

	public List<String> getDpLimit() {
		return dpLimit;
	}

	public void setDpLimit(List<String> dpLimit) {
		this.dpLimit = dpLimit;
	}

	public IconUrl getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(IconUrl iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getBootIdEnable() {
		return bootIdEnable;
	}

	public void setBootIdEnable(int bootIdEnable) {
		this.bootIdEnable = bootIdEnable;
	}

	public int getExStatus() {
		return exStatus;
	}

	public void setExStatus(int exStatus) {
		this.exStatus = exStatus;
	}

	public int getExRate() {
		return exRate;
	}

	public void setExRate(int exRate) {
		this.exRate = exRate;
	}

	/**
	 * Sets only a and b; every other field stays null or 0.
	 */
	public InitConfigInfo(List<String> a, Integer b) {
		this.a = a;
		this.b = b;
	}

	public InitConfigInfo() {
	}

  /**
   * Prints only exStatus, exRate and iconUrl; the other fields never appear, and iconUrl is shown
   * through its own toString or as null.
   */
  @Override
  public String toString() {
    return "InitConfigInfo{" +
        ", exStatus=" + exStatus +
        ", exRate=" + exRate +
        ", iconUrl=" + iconUrl +
        '}';
  }
}
