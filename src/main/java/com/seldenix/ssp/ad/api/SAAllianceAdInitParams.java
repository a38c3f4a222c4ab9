/*
 * Holds the options passed when the SDK is initialized: a debug flag, a user id, personalization
 * and underage switches, one switch per device identifier, and optional custom identifier values.
 * Every setter stores its value and returns this, so calls chain, as in new
 * SAAllianceAdInitParams().setEnableDebugMode(true).setUserId(id). The two static flags are shared
 * by the whole process instead of belonging to one instance, so changing either affects every
 * instance.
 */
package com.seldenix.ssp.ad.api;

import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * SDK初始化参数。采集开关默认打开，自定义值为空时由SDK自行获取。
 */
@SDKKeep
public class SAAllianceAdInitParams {

    /**
     * 场景是否允许摇一摇，每次请求广告时由SAScene写入
     */
    public static boolean enableShake = true;
    /**
     * 应用是否允许SDK读取已安装应用列表
     */
    public static boolean canUseInstallAppList = false;

    /**
     * Fields without an initializer start false or null. That makes debug mode, the WeChat mini
     * program switch and underage mode off until set.
     */
    private boolean enableDebugMode;
    private boolean enableWeChatMiniProgram;
    /**
     * Null until set; the setter stores the name as given and does not check the assets.
     */
    private String OAIDCertPem;
    /**
     * Null until setUserId; the setter accepts any string, null included.
     */
    private String userId;
    /**
     * Personalization is on unless a caller turns it off.
     */
    private boolean enablePersonalized = true;
    private boolean enableUnderageMode;
    /**
     * These seven identifier switches, through enableLocation, all start true; each is turned off
     * only by its own setter.
     */
    private boolean enableOAID = true;
    private boolean enableIMEI = true;
    private boolean enableAndroidId = true;
    private boolean enableMac = true;
    private boolean enableWifiState = true;
    private boolean enableCarrier = true;
    private boolean enableLocation = true;
    /**
     * The custom strings are stored exactly as given, with no format check, and stay null until
     * their setters run.
     */
    private String customOAID;
    private String customIMEI;
    private String customAndroidId;
    private String customMac;
    private String customCarrierType;
    /**
     * Either null or a two-element array; only setCustomLocation assigns it.
     */
    private double[] customLocation;

    public boolean isEnableDebugMode() {
        return enableDebugMode;
    }

    public SAAllianceAdInitParams setEnableDebugMode(boolean enableDebugMode) {
        this.enableDebugMode = enableDebugMode;
        return this;
    }

    public boolean isEnableWeChatMiniProgram() {
        return enableWeChatMiniProgram;
    }

    public SAAllianceAdInitParams setEnableWeChatMiniProgram(boolean enableWeChatMiniProgram) {
        this.enableWeChatMiniProgram = enableWeChatMiniProgram;
        return this;
    }

    public String getOAIDCertPem() {
        return OAIDCertPem;
    }

    /**
     * @param OAIDCertPem MSA证书在assets中的文件名
     */
    public SAAllianceAdInitParams setOAIDCertPem(String OAIDCertPem) {
        this.OAIDCertPem = OAIDCertPem;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public SAAllianceAdInitParams setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public boolean isEnablePersonalized() {
        return enablePersonalized;
    }

    public SAAllianceAdInitParams setEnablePersonalized(boolean enablePersonalized) {
        this.enablePersonalized = enablePersonalized;
        return this;
    }

    public boolean isEnableUnderageMode() {
        return enableUnderageMode;
    }

    public SAAllianceAdInitParams setEnableUnderageMode(boolean enableUnderageMode) {
        this.enableUnderageMode = enableUnderageMode;
        return this;
    }

    public boolean isEnableOAID() {
        return enableOAID;
    }

    /**
     * Each switch is stored apart from its custom value: turning enableOAID off does not clear
     * customOAID, and setting customOAID does not turn enableOAID on.
     */
    public SAAllianceAdInitParams setEnableOAID(boolean enableOAID) {
        this.enableOAID = enableOAID;
        return this;
    }

    public boolean isEnableIMEI() {
        return enableIMEI;
    }

    public SAAllianceAdInitParams setEnableIMEI(boolean enableIMEI) {
        this.enableIMEI = enableIMEI;
        return this;
    }

    public boolean isEnableAndroidId() {
        return enableAndroidId;
    }

    public SAAllianceAdInitParams setEnableAndroidId(boolean enableAndroidId) {
        this.enableAndroidId = enableAndroidId;
        return this;
    }

    public boolean isEnableMac() {
        return enableMac;
    }

    public SAAllianceAdInitParams setEnableMac(boolean enableMac) {
        this.enableMac = enableMac;
        return this;
    }

    public boolean isEnableWifiState() {
        return enableWifiState;
    }

    public SAAllianceAdInitParams setEnableWifiState(boolean enableWifiState) {
        this.enableWifiState = enableWifiState;
        return this;
    }

    public boolean isEnableCarrier() {
        return enableCarrier;
    }

    public SAAllianceAdInitParams setEnableCarrier(boolean enableCarrier) {
        this.enableCarrier = enableCarrier;
        return this;
    }

    public boolean isEnableLocation() {
        return enableLocation;
    }

    public SAAllianceAdInitParams setEnableLocation(boolean enableLocation) {
        this.enableLocation = enableLocation;
        return this;
    }

    public String getCustomOAID() {
        return customOAID;
    }

    /**
     * Passing null puts the field back to its unset state.
     */
    public SAAllianceAdInitParams setCustomOAID(String customOAID) {
        this.customOAID = customOAID;
        return this;
    }

    public String getCustomIMEI() {
        return customIMEI;
    }

    public SAAllianceAdInitParams setCustomIMEI(String customIMEI) {
        this.customIMEI = customIMEI;
        return this;
    }

    public String getCustomAndroidId() {
        return customAndroidId;
    }

    public SAAllianceAdInitParams setCustomAndroidId(String customAndroidId) {
        this.customAndroidId = customAndroidId;
        return this;
    }

    public String getCustomMac() {
        return customMac;
    }

    public SAAllianceAdInitParams setCustomMac(String customMac) {
        this.customMac = customMac;
        return this;
    }

    public String getCustomCarrierType() {
        return customCarrierType;
    }

    public SAAllianceAdInitParams setCustomCarrierType(String customCarrierType) {
        this.customCarrierType = customCarrierType;
        return this;
    }

    /**
     * @return {纬度, 经度}，未设置时为null
     */
    public double[] getCustomLocation() {
        // Returns the stored array itself, so a caller that writes into it changes these params.
        return customLocation;
    }

    public SAAllianceAdInitParams setCustomLocation(double latitude, double longitude) {
        // Builds a new array on each call, so setCustomLocation(31.2, 121.5) yields {31.2, 121.5}
        // and leaves any array returned earlier unchanged.
        this.customLocation = new double[]{latitude, longitude};
        return this;
    }
}
