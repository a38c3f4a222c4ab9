/*
 * BaseAd shares one instance across several loaders, so it may be called many times.
 */
package com.seldenix.ssp.ad.callback;

/**
 * The result of a request: the decoded value, or a failure code with its message.
 */
public interface DownloadCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
