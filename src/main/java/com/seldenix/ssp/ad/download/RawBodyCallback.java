/*
 * Delivers a successful OkHttp reply to a DownloadCallback as the string RequestCrypto decodes
 * from it, not as a typed bean; status and transport errors are reported as in the sibling
 * callbacks.
 */
package com.seldenix.ssp.ad.download;

import com.seldenix.ssp.ad.callback.DownloadCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class RawBodyCallback implements Callback {
    final HttpRequester requester;
    final DownloadCallback callback;

    public RawBodyCallback(HttpRequester httpRequester, DownloadCallback callback) {
        this.requester = httpRequester;
        this.callback = callback;
    }

    @Override public void onFailure(Call call, IOException e) {
        HttpRequester.notifyFailure(callback, e);
    }

    @Override public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            response.close();
            callback.onFailure(response.code(), response.message());
            return;
        }
        // Any exception thrown while decoding, checked or unchecked, is reported as failure code 0
        // with its message rather than escaping onResponse.
        try {
            String body = RequestCrypto.decodeResponseString(response);
            //同步回调用户
            callback.onSuccess(body);
        } catch (Exception e) {
            callback.onFailure(0, e.getMessage());
        }
    }
}
