package com.seldenix.ssp.ad.api.draw;

import com.seldenix.ssp.ad.api.BaseAllianceAd;
import com.seldenix.ssp.ad.compat.SDKKeep;

/**
 * Draw feed ad.
 */
@SDKKeep
public interface SADrawAd extends BaseAllianceAd {
    /**
     * Set ad interaction listener.
     */
    void setDrawAdInteractionListener(SADrawAdInteractionListener listener);

    /**
     * Set ad video listener.
     */
    void setDrawAdVideoListener(SADrawAdVideoListener listener);

    /**
     * Render draw ad view.
     */
    void render();
}
