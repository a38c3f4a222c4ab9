/*
 * Adapts a DownloadCallback so the caller learns only whether a download succeeded. The failure
 * code and message pass through unchanged.
 */
package com.seldenix.ssp.ad.image2;

import com.seldenix.ssp.ad.callback.DownloadCallback;

/**
 * Forwards download results to the wrapped callback. On success it passes null, not the downloaded
 * result.
 */
public final class NullResultCallback implements DownloadCallback {

    final DownloadCallback callback;
    final ImageLoader imageLoader;

    public NullResultCallback(ImageLoader loader, DownloadCallback downloadCallback) {
        this.imageLoader = loader;
        this.callback = downloadCallback;
    }

    @Override
    public final void onSuccess(Object result) {
        // The wrapped callback must accept a null result.
        this.callback.onSuccess(null);
    }

    @Override
    public final void onFailure(int code, String msg) {
        this.callback.onFailure(code, msg);
    }
}
