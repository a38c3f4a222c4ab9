package com.seldenix.ssp.ad.download;

import static com.seldenix.ssp.ad.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldenix.ssp.ad.StandIn;
import com.seldenix.ssp.ad.callback.DownloadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class HttpCallbacksTest {
    /**
     * Thread-safe because OkHttp runs enqueued callbacks on its own threads while the test polls
     * from the main thread.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final DownloadCallback<Object> callback = new DownloadCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            heard.add("success");
        }

        @Override
        public void onFailure(int code, String msg) {
            heard.add("failure " + code);
        }
    };

    @Test
    public void callbacksThatReadNoBodyGiveTheirConnectionBack() throws Exception {
        String url = StandIn.server().baseUrl() + "/files/splash.png";
        HttpRequester requester = HttpRequester.getInstance();
        // Each callback gets its own ConnectionPool through newBuilder, which keeps the
        // requester's other client settings, so the pool counts see only that one call.
        for (Callback bodyless : new Callback[]{new NoBodyCallback(requester, callback),
                new StatLogCallback(requester, new int[]{0}, callback, Collections.singletonMap("value", "1")),
                new StatLogRetryCallback(requester, new int[]{0}, callback, Collections.singletonMap("value", "1"))}) {
            ConnectionPool pool = new ConnectionPool();
            OkHttpClient client = requester.client.newBuilder().connectionPool(pool).build();
            heard.clear();
            client.newCall(new Request.Builder().url(url).build()).enqueue(bodyless);
            // enqueue answers on an OkHttp thread, so the test polls until the callback has
            // reported.
            assertTrue(waitFor(() -> !heard.isEmpty(), 5000));
            assertEquals("success", heard.get(0));
            String name = bodyless.getClass().getSimpleName();
            // Idle count equal to total count means no unclosed response still has its connection
            // in use.
            assertTrue(name + " holds its connection", waitFor(() -> pool.idleConnectionCount() == pool.connectionCount(), 1000));
        }
    }

    @Test
    public void aBodyThatFailsToReadIsHeardAsAFailure() {
        // A body that claims 100 bytes but throws on the first read, as if the connection dropped
        // partway through the body.
        ResponseBody broken = ResponseBody.create(null, 100, Okio.buffer(new ForwardingSource(new Buffer()) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }
        }));
        Response response = new Response.Builder().request(new Request.Builder().url("https://ads.example/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(broken).build();
        // The call argument is null, so onResponse must get through using only the response.
        new RawBodyCallback(HttpRequester.getInstance(), callback).onResponse(null, response);
        // Exactly one event is expected: a failure with code 0, and no success before it.
        assertEquals(Collections.singletonList("failure 0"), heard);
    }
}
