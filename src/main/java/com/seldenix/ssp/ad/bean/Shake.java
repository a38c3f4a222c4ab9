/*
 * Plain bean of thresholds; BaseAd.startShake hands it to FeatureManager.start for every
 * interaction type but CLICK.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

/**
 * Shake/twist thresholds sent with a shake ad. Times are in seconds.
 */
@SDKKeepAll
public class Shake {
    public double acceleration;
    public double rotationAngle;
    public double minRotationAngle;
    public double operationTime;
    public int direction;
}
