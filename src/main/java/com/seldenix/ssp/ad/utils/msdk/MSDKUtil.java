/*
 * Static access point: getInstance returns one eagerly created MSDKUtil, while getMSDKManager
 * builds a new MSDKManagerImpl on every call.
 */
package com.seldenix.ssp.ad.utils.msdk;

import com.seldenix.ssp.ad.api.IMSDKManager;
import com.seldenix.ssp.ad.compat.SDKKeepAll;

@SDKKeepAll
public class MSDKUtil {
    private static MSDKUtil instance = new MSDKUtil();
    public static MSDKUtil getInstance() {
        return instance;
    }

    public static IMSDKManager getMSDKManager() {
        return new MSDKManagerImpl();
    }
}
