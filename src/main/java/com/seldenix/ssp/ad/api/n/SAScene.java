/*
 * Holds the settings for one ad request, the SAScene that each SAAdLoadManager load method
 * receives. The nested Builder gathers the values and copies them into a fresh SAScene in build().
 * newBuilder() goes the other way, seeding a Builder with every current value so a caller can
 * change a few and build a new scene. After build, only enableShake can still change, through its
 * setter.
 */
package com.seldenix.ssp.ad.api.n;

import com.seldenix.ssp.ad.compat.SDKKeep;

@SDKKeep
public class SAScene {

    private String posId;
    private boolean videoMuted;
    private int expressViewWidth;
    private int expressViewHeight;
    private String userId;
    private String extraInfo;
    private int loadTimeout;
    /**
     * Starts true, so a scene made either by the constructor or by the Builder has shake enabled
     * unless it is turned off.
     */
    private boolean enableShake = true;

    public boolean isEnableShake() {
        return enableShake;
    }

    public void setEnableShake(boolean enableShake) {
        this.enableShake = enableShake;
    }

    public String getPosId() {
        return posId;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public int getExpressViewWidth() {
        return expressViewWidth;
    }

    public int getExpressViewHeight() {
        return expressViewHeight;
    }

    public String getUserId() {
        return userId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    /**
     * A scene with posId "p1" and loadTimeout 3000 yields a Builder that builds a copy with the
     * same values; the loadTimeout field maps to setLoadTimeOut.
     */
    public Builder newBuilder() {
        return new Builder()
                .setPosId(posId)
                .setVideoMuted(videoMuted)
                .setExpressViewSize(expressViewWidth, expressViewHeight)
                .setUserId(userId)
                .setExtraInfo(extraInfo)
                .setLoadTimeOut(loadTimeout)
                .setEnableShake(enableShake);
    }

    @Override
    public String toString() {
        // enableShake is left out of this text, so two scenes that differ only in it print the
        // same.
        return "SAScene{" +
                "posId='" + posId + '\'' +
                ", videoMuted=" + videoMuted +
                ", expressViewWidth=" + expressViewWidth +
                ", expressViewHeight=" + expressViewHeight +
                ", userId='" + userId + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", loadTimeout=" + loadTimeout +
                '}';
    }

    @SDKKeep
    public static class Builder {
        private String posId;
        private boolean videoMuted;
        private int expressViewWidth;
        private int expressViewHeight;
        private String userId;
        private String extraInfo;
        private int loadTimeOut;
        private boolean enableShake = true;

        /**
         * Unlike a bare new SAScene(), whose videoMuted is false, a built scene is muted unless
         * setVideoMuted(false) is called. Width, height and loadTimeOut stay 0 unless they are
         * set.
         */
        public Builder() {
            videoMuted = true;
            expressViewHeight = 0;
            expressViewWidth = 0;
        }

        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public Builder setVideoMuted(boolean videoMuted) {
            this.videoMuted = videoMuted;
            return this;
        }

        public Builder setExpressViewSize(int width, int height) {
            this.expressViewWidth = width;
            this.expressViewHeight = height;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder setLoadTimeOut(int timeOut) {
            this.loadTimeOut = timeOut;
            return this;
        }

        public Builder setEnableShake(boolean enableShake) {
            this.enableShake = enableShake;
            return this;
        }

        /**
         * Each call makes a new SAScene, so one Builder can produce several independent scenes. No
         * value is checked, so a null posId passes through.
         */
        public SAScene build() {
            SAScene scene = new SAScene();
            scene.posId = this.posId;
            scene.videoMuted = this.videoMuted;
            scene.expressViewWidth = this.expressViewWidth;
            scene.expressViewHeight = this.expressViewHeight;
            scene.userId = this.userId;
            scene.extraInfo = this.extraInfo;
            scene.loadTimeout = this.loadTimeOut;
            scene.enableShake = this.enableShake;
            return scene;
        }
    }
}
