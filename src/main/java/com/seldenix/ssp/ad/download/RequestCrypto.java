/*
 * Static helpers for the network code. Outgoing maps and beans go through one shared Gson
 * instance, which is thread-safe, then get encoded and wrapped in a body. Incoming responses are
 * decoded and parsed the same way in reverse.
 */
package com.seldenix.ssp.ad.download;

import android.text.TextUtils;

import com.seldenix.ssp.ad.codec.CryptoUtils;
import com.seldenix.ssp.ad.core.network.bean.RewardRequestBean;
import com.seldenix.ssp.ad.utils.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Request and response encoding: JSON wrapped in Base64 (CryptoUtils.encryptBase64 /
 * decryptBase64), sent as a text/plain UTF-8 body. The ad server mirrors it.
 */
public final class RequestCrypto {
    private static final Gson gson = new Gson();
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain; charset=utf-8");

    private RequestCrypto() {
    }

    public static String encrypt(String json) {
        return CryptoUtils.encryptBase64(json);
    }

    /**
     * Null for an empty string, so the caller can tell that there is nothing to send.
     */
    public static RequestBody createBody(String encoded) {
        // TextUtils.isEmpty treats null as empty, so a null input also returns null.
        if (TextUtils.isEmpty(encoded)) {
            return null;
        }
        return RequestBody.create(TEXT_PLAIN, encoded);
    }

    /**
     * Expects text that is already encoded and does not encode it again.
     */
    public static RequestBody toEncryptedBody(String encoded) {
        return createBody(encoded);
    }

    /**
     * The map is copied into a plain HashMap first: Gson writes null for an anonymous subclass
     * such as a double-brace map.
     */
    public static RequestBody toEncryptedBody(Map<String, Object> params) {
        // A null params map throws here, because HashMap's copy constructor dereferences it.
        return createBody(encrypt(gson.toJson(new HashMap<>(params))));
    }

    public static RequestBody toRewardBody(RewardRequestBean requestBean) {
        return createBody(encrypt(gson.toJson(requestBean)));
    }

    public static String decodeResponseString(Response response) throws IOException {
        // An OkHttp response body can be read only once, so callers must not read it before or
        // after this.
        return CryptoUtils.decryptBase64(response.body().string());
    }

    /**
     * Null when the body cannot be read or parsed.
     */
    public static <T> T decodeResponse(Response response, Class<T> clazz) {
        try {
            // Gson also returns null for empty input, so a null result can mean an empty answer as
            // well as a failure.
            return gson.fromJson(decodeResponseString(response), clazz);
        } catch (Exception e) {
            Logger.logException("RequestCrypto", "decodeResponse: ", e);
            return null;
        }
    }
}
