/*
 * Forwards download results to the UI thread by posting each callback through SDKThreadDispatcher.
 * On success it ignores the download result and delivers the BaseAd given at construction.
 */
package com.seldenix.ssp.ad.core.impl;

import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.internal.SDKThreadDispatcher;

/**
 * 在UI线程中转发结果的回调
 */
final class UiThreadDownloadCallback implements DownloadCallback {
    final DownloadCallback callback;
    final BaseAd ad;

    public UiThreadDownloadCallback(DownloadCallback callback, BaseAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void onSuccess(Object result) {
        // The lambda captures the stored ad, so callers receive the built ad rather than the cache
        // payload.
        SDKThreadDispatcher.getInstance().runOnUiThread(()-> callback.onSuccess(ad));
    }

    @Override
    public void onFailure(int code, String message) {
        SDKThreadDispatcher.getInstance().runOnUiThread(()-> callback.onFailure(code, message));
    }

}
