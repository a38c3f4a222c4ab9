package com.seldenix.ssp.ad.oaid;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.YTOAIDException;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.a;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.b;

public final class UnsupportedOaidProvider implements b {

    @Override
    public final boolean a() {
        return false;
    }

    @Override
    public final void a(a callback) {
        // The error is delivered right away on the calling thread.
        callback.onOAIDGetError(new YTOAIDException("Unsupported"));
    }
}
