/*
 * A write-only holder with setters and no getters, since it is only serialized. Gson skips null
 * fields by default, so unset values are left out of the JSON rather than sent as null.
 */
package com.seldenix.ssp.ad.core.network.bean;

/**
 * Body of the server reward check; Gson writes the fields under these names.
 */
public final class RewardRequestBean {
    private String userId;
    private String transId;
    private String appId;
    private String placementId;
    /**
     * price is kept as a String, so it is sent in whatever text form the caller gives.
     */
    private String price;
    private String extraInfo;

    public RewardRequestBean() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
