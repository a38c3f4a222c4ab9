/*
 * Gives an OkHttp request one automatic retry before reporting to a DownloadCallback: a transport
 * error or non-2xx status enqueues a clone of the call with this same callback, since an OkHttp
 * Call runs only once. Success reports onSuccess(null) and hands params to Logger.logReport.
 */
package com.seldenix.ssp.ad.download;

import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class StatLogRetryCallback implements Callback {
    final HttpRequester requester;
    final int[] counter;
    final int maxRetries;
    final DownloadCallback callback;
    final Map params;

    public StatLogRetryCallback(HttpRequester httpRequester, int[] counter, DownloadCallback callback, Map params) {
        this.requester = httpRequester;
        // The caller owns this array and every retry shares it; the budget counts from its current
        // value, so a counter already at 1 reports the first failure without retrying.
        this.counter = counter;
        this.maxRetries = 1;
        this.callback = callback;
        this.params = params;
    }

    @Override public void onFailure(Call call, IOException e) {
        if (counter[0] < maxRetries) {
            counter[0]++;
            call.clone().enqueue(this); // 重试
        } else {
            HttpRequester.notifyFailure(callback, e);
        }
    }

    @Override public void onResponse(Call call, Response response) {
        // The body is never read, so the response is closed at once to free its connection.
        response.close();
        if (!response.isSuccessful()) {
            if (counter[0] < maxRetries) {
                counter[0]++;
                call.clone().enqueue(this); // 重试
            } else {
                callback.onFailure(response.code(), response.message());
            }
        } else {
            callback.onSuccess(null);
            Logger.logReport("request_log", params.get("value").toString(), params);
        }
    }
}
