/*
 * Implements OaidProvider without any identifier source: isSupported returns false, and getOaid
 * reports an Unsupported error directly on the calling thread instead of posting it.
 */
package com.seldenix.ssp.ad.oaid;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.YTOAIDException;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;

public final class UnsupportedOaidProvider implements OaidProvider {

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        callback.onOAIDGetError(new YTOAIDException("Unsupported"));
    }
}
