/*
 * Holds the request settings for loading ads. Each setting is read and written through plain
 * accessors with no checks, so any value set is stored as given, and the defaults below apply to
 * whatever is left unset.
 */
package com.seldenix.ssp.ad.api;

public class SAAllianceAdParams {
    /**
     * Stays null until setPosId is called.
     */
    private String posId = null;
    private int adCount = 1;// 拉去广告的数量
    private int imageAcceptedWidth = 0,imageAcceptedHeight = 0;// 图片的尺寸
    private int expressViewAcceptedWidth = 0, expressViewAcceptedHeight = 0;// 模板视图尺寸
    private boolean isVideoMuted = true;// 视频静默播放，默认为true

    /**
     * Takes one of the AUTO_PLAY_POLICY_* values declared below; the default autoplays whether or
     * not the device is on wifi.
     */
    private int autoPlayPolicy = AUTO_PLAY_POLICY_ALWAYS;// 自动播放策略，wifi，mobile
    /**
     * Takes one of the VIDEO_PLAY_POLICY_* values and defaults to automatic playback.
     * VIDEO_PLAY_POLICY_AUTO and AUTO_PLAY_POLICY_ALWAYS are both 1, and VIDEO_PLAY_POLICY_MANUAL
     * and AUTO_PLAY_POLICY_NEVER are both 2, so a bare int does not tell which policy it belongs
     * to.
     */
    private int videoPlayPolicy = VIDEO_PLAY_POLICY_AUTO;// 播放策略
    private int maxDuration = 15;
    private String sid = "";
    private String sectionid ="";
    private int live = -1;
    /**
     * This field is public and has no accessors, so callers read and write it directly.
     */
    public boolean isTempPosId =false;

    /**
     * The floor is kept as a string and defaults to "1".
     */
    private String bidFloor = "1";
    /**
     * This flag is separate from isVideoMuted above. getMute and setMute touch only this flag,
     * while isVideoMuted and setVideoMuted touch only the other, so setting one leaves the other
     * at its own value.
     */
    private boolean isMute = true;
    private int spostype = 0; // 默认为0

    private String userId = "";

    private String extraInfo = "";

    private boolean enableShake = true;

    // 播放策略
    public static final int VIDEO_PLAY_POLICY_UNKNOWN = 0;
    // 自动播放
    public static final int VIDEO_PLAY_POLICY_AUTO = 1;
    // 手动播放
    public static final int VIDEO_PLAY_POLICY_MANUAL = 2;

    // wifi 自动播放
    public static final int AUTO_PLAY_POLICY_WIFI = 0;
    // 不管是否wifi络都自动播放
    public static final int AUTO_PLAY_POLICY_ALWAYS = 1;
    // 不论是否wifi都不自动播放
    public static final int AUTO_PLAY_POLICY_NEVER = 2;

    public boolean isEnableShake() {
        return enableShake;
    }

    public void setEnableShake(boolean enableShake) {
        this.enableShake = enableShake;
    }


    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public int getAdCount() {
        return adCount;
    }

    /**
     * There is no range check, so 0 or a negative count is stored as given.
     */
    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public boolean getMute(){
        return isMute;
    }
    public void setMute(boolean mute){
        isMute = mute;
    }

    public int getImageAcceptedWidth() {
        return imageAcceptedWidth;
    }

    public void setImageAcceptedWidth(int imageAcceptedWidth) {
        this.imageAcceptedWidth = imageAcceptedWidth;
    }

    public int getImageAcceptedHeight() {
        return imageAcceptedHeight;
    }

    public void setImageAcceptedHeight(int imageAcceptedHeight) {
        this.imageAcceptedHeight = imageAcceptedHeight;
    }

    public int getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public void setExpressViewAcceptedWidth(int expressViewAcceptedWidth) {
        this.expressViewAcceptedWidth = expressViewAcceptedWidth;
    }

    public int getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public void setExpressViewAcceptedHeight(int expressViewAcceptedHeight) {
        this.expressViewAcceptedHeight = expressViewAcceptedHeight;
    }

    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    /**
     * Any int is stored, including values outside the AUTO_PLAY_POLICY_* constants; for example, 5
     * is kept as 5.
     */
    public void setAutoPlayPolicy(int autoPlayPolicy) {
        this.autoPlayPolicy = autoPlayPolicy;
    }

    public int getVideoPlayPolicy() {
        return videoPlayPolicy;
    }

    public void setVideoPlayPolicy(int videoPlayPolicy) {
        this.videoPlayPolicy = videoPlayPolicy;
    }

    public boolean isVideoMuted() {
        return isVideoMuted;
    }

    public void setVideoMuted(boolean videoMuted) {
        isVideoMuted = videoMuted;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSectionid() {
        return sectionid;
    }

    public void setSectionid(String sectionid) {
        this.sectionid = sectionid;
    }

    public int getLive() {
        return live;
    }

    public void setLive(int live) {
        this.live = live;
    }

    public String getBidFloor() {
        return bidFloor;
    }

    public void setBidFloor(String bidFloor) {
        this.bidFloor = bidFloor;
    }

    public int getSpostype() {
        return spostype;
    }

    public void setSpostype(int spostype) {
        this.spostype = spostype;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
