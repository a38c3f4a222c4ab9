/*
 * Pairs an OkHttp Call with the listeners of whoever asked for the URL. The volatile fields let
 * DownloadManager swap them from another thread while the download reports to them.
 */
package com.seldenix.ssp.ad.download;

import com.seldenix.ssp.ad.callback.DownloadCallback;

import java.io.File;

import okhttp3.Call;

/**
 * One running download. HttpRequester runs cancelAction when the call is cancelled, and hands the
 * result to callback and the progress to progressListener besides its own arguments.
 */
public final class DownloadTask {
    private final Call call;
    public final String key;
    public volatile Runnable cancelAction;
    public volatile DownloadCallback<File> callback;
    public volatile HttpRequester.ProgressListener progressListener;

    public DownloadTask(Call call, String url) {
        this.call = call;
        this.key = url;
    }

    public final void reportProgress(long cur, long total, String key) {
        // Read once into a local, so a swap between the null check and the call cannot lead to a
        // call on null.
        HttpRequester.ProgressListener listener = progressListener;
        if (listener != null) {
            listener.onProgress(cur, total, key);
        }
    }

    public final void cancel() {
        call.cancel();
    }
}
