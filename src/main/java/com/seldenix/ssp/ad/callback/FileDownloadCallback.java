/*
 * The key lets one callback instance serve several downloads and tell their results apart.
 */
package com.seldenix.ssp.ad.callback;

/**
 * The result of a file download; key names the download (its URL).
 */
public interface FileDownloadCallback<T> {
    void onSuccess(T data, String key);

    void onFailure(int code, String msg, String key);
}
