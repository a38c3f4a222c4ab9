/*
 * Feeds OkHttp call events into TrafficStats. After headers or a body are sent or received, their
 * byte count is added under the call's String tag and a direction, so traffic can be summed per
 * tag. Header callbacks pass 1 as the last argument and body callbacks pass 0.
 */
package com.seldenix.ssp.ad.download;

import com.seldenix.ssp.ad.apm.TrafficStats;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Counts the bytes each call sends ("request") and receives ("response"), headers and body,
 * under the call's String tag (the APM uuid). Each call counts once per direction.
 */
public final class TrafficEventListener extends EventListener {
    /**
     * Creates a new listener for every call. The listener has no fields, so nothing is carried
     * from one call to the next.
     */
    public static final EventListener.Factory FACTORY = call -> new TrafficEventListener();

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        // The tag is read from call.request(), the request the call was made with, not from the
        // request parameter, which interceptors may have rewritten. If no String tag was set,
        // tag(String.class) gives null and that null is passed on.
        TrafficStats.getInstance().addTraffic(call.request().tag(String.class), "request", request.headers().byteCount(), 1);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        // OkHttp reports this only for requests that write a body, so a GET adds its headers
        // alone.
        TrafficStats.getInstance().addTraffic(call.request().tag(String.class), "request", byteCount, 0);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        TrafficStats.getInstance().addTraffic(call.request().tag(String.class), "response", response.headers().byteCount(), 1);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        TrafficStats.getInstance().addTraffic(call.request().tag(String.class), "response", byteCount, 0);
    }
}
