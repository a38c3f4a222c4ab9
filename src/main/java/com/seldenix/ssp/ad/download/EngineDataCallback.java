/*
 * Adapts an OkHttp call to a DownloadCallback for a request whose reply decodes into
 * SAAllianceEngineData; transport errors become numeric failure codes, and success runs on
 * OkHttp's callback thread.
 */
package com.seldenix.ssp.ad.download;

import com.seldenix.ssp.ad.bean.SAAllianceEngineData;
import com.seldenix.ssp.ad.callback.DownloadCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class EngineDataCallback implements Callback {
    final HttpRequester requester;
    final DownloadCallback callback;


    public EngineDataCallback(HttpRequester httpRequester, DownloadCallback callback) {
        this.requester = httpRequester;
        this.callback = callback;
    }

    @Override public void onFailure(Call call, IOException e) {
        HttpRequester.notifyFailure(callback, e);
    }

    @Override public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            // The unread body is closed to free the connection; code and message come from the
            // status line and stay readable after close.
            response.close();
            callback.onFailure(response.code(), response.message());
            return;
        }
        SAAllianceEngineData engineData = RequestCrypto.decodeResponse(response, SAAllianceEngineData.class);
        //同步回调用户
        callback.onSuccess(engineData);
    }
}
