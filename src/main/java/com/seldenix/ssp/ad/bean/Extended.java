/*
 * Declares no fields or methods, so an instance carries no data of its own.
 */
package com.seldenix.ssp.ad.bean;

import com.seldenix.ssp.ad.compat.SDKKeepAll;

@SDKKeepAll
public class Extended {
}
