/*
 * Reports only whether an OkHttp request succeeded: a 2xx status yields onSuccess(null), any other
 * status its HTTP code and message, and transport errors the codes from
 * HttpRequester.notifyFailure.
 */
package com.seldenix.ssp.ad.download;

import com.seldenix.ssp.ad.callback.DownloadCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class NoBodyCallback implements Callback {
    final HttpRequester requester;
    final DownloadCallback callback;

    public NoBodyCallback(HttpRequester httpRequester, DownloadCallback callback) {
        this.requester = httpRequester;
        this.callback = callback;
    }

    @Override public void onFailure(Call call, IOException e) {
        HttpRequester.notifyFailure(callback, e);
    }

    @Override public void onResponse(Call call, Response response) {
        // The body is never read, so the response is closed at once to free its connection.
        response.close();
        // isSuccessful, code and message come from the status line, so they stay valid after the
        // close above.
        if (!response.isSuccessful()) {
            callback.onFailure(response.code(), response.message());
            return;
        }
        //同步回调用户
        callback.onSuccess(null);
    }
}
