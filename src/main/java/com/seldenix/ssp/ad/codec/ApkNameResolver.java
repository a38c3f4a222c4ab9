/*
 * Resolves a file name for an APK download URL and caches it. fetchApkName first looks for a
 * base64-encrypted name stored under the MD5 of the URL, and hands a non-empty hit to the consumer
 * on the calling thread. Otherwise it sends an asynchronous OkHttp GET, takes the name from the
 * Content-Disposition header through parseFileName or falls back to guessApkName, then stores the
 * encrypted result under the same key. A failed request, an error status or a missing header still
 * yields a URL-based or MD5-based name.
 */
package com.seldenix.ssp.ad.codec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.seldenix.ssp.ad.hash.Md5Hasher;
import com.seldenix.ssp.ad.storage.PrefsManager;
import com.seldenix.ssp.ad.utils.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ApkNameResolver {

    /**
     * Returns false at the first null or empty argument; with no arguments the loop never runs and
     * the result is true.
     */
    public static boolean areAllNonEmpty(String... strings) {
        for (String s : strings) {
            if (s == null || s.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public static void fetchApkName(String url, final ResultConsumer<String> consumer) {
        // The MD5 of the URL is the preferences key, so each distinct URL (after trimming) has its
        // own cached name.
        final String key = Md5Hasher.md5(url);
        String cached = PrefsManager.getInstance().store.getString(key);
        String apkName = "";
        if (cached != null && !cached.isEmpty()) {
            apkName = CryptoUtils.decryptBase64(cached);
        }
        // A decrypted empty string counts as a miss and falls through to the network lookup.
        if (areAllNonEmpty(apkName)) {
            consumer.accept(apkName);
            Logger.logInfo("","download_apk_name from cache: "+ apkName);
            return;
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();

        // enqueue returns at once; the consumer is called later on OkHttp's callback thread,
        // unlike the cache hit above.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String name = guessApkName(url);
                consumer.accept(name);
                String enc = CryptoUtils.encryptBase64(name);
                PrefsManager.getInstance().store.putString(key, enc);
            }
            @Override
            public void onResponse(Call call, Response response) {
                String name;
                // A non-2xx status ignores the headers and uses the URL-derived name, but that
                // name is cached just like a parsed one.
                if (!response.isSuccessful()) {
                    name = guessApkName(url);
                    consumer.accept(name);
                } else {
                    name = parseFileName(response, url);
                    consumer.accept(name);
                }
                String enc = CryptoUtils.encryptBase64(name);
                PrefsManager.getInstance().store.putString(key, enc);
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });
    }

    /**
     * Returns the header file name when one can be extracted, else the URL-based guess, so the
     * result is never null or empty.
     */
    static String parseFileName(Response response, String url) {
        String fileName = null;
        String contentDisposition = response.header("Content-Disposition");
        if (contentDisposition != null) {
            // filename from the Content-Disposition header, plain or UTF-8'' encoded
            Pattern pattern = Pattern.compile(
                    "filename\\*?=([^;]+|'[^']*'\"[^\"]+\"|[^;\\s]+)",
                    Pattern.CASE_INSENSITIVE
            );
            Matcher matcher = pattern.matcher(contentDisposition);
            if (matcher.find()) {
                // find() takes the first filename or filename* parameter in the header. The first
                // alternative matches everything up to the next semicolon, so the group keeps
                // surrounding quotes: attachment; filename="app.apk" yields "app.apk" with its
                // quotes, which are stripped below.
                String tempName = matcher.group(1).trim();
                // For an RFC 5987 value such as UTF-8''my%20app.apk, the seven-character charset
                // prefix is cut and the rest is percent-decoded to my app.apk; other casings of
                // the charset fall through untouched.
                if (tempName.startsWith("UTF-8''") || tempName.startsWith("utf-8''")) {
                    try {
                        tempName = URLDecoder.decode(
                                tempName.substring(7),
                                "UTF-8"
                        );
                    } catch (UnsupportedEncodingException e) {
                        tempName = tempName.substring(7);
                    }
                } else if (tempName.startsWith("''")) {
                    // A value with an empty charset, such as ''app.apk, loses only its two leading
                    // quote marks.
                    tempName = tempName.substring(2);
                }
                // Removes one leading and one trailing single or double quote, turning "app.apk"
                // into app.apk.
                tempName = tempName.replaceAll("^['\"]|['\"]$", "");
                fileName = tempName;
            }
        }

        if (fileName == null || fileName.isEmpty()) {
            fileName = guessApkName(url);
        }
        return fileName;
    }

    public static String guessApkName(String url) {
        try {
            if (url.contains(".apk")) {
                int start = url.lastIndexOf('/', url.indexOf(".apk"));
                if (start != -1) {
                    int end = url.indexOf(".apk", start + 1);
                    String name = url.substring(start + 1, end);
                    return name + ".apk";
                }
            }
            String md5 = Md5Hasher.md5(url);
            return md5 + ".apk";
        } catch (Exception e) {
            String md5 = Md5Hasher.md5(url);
            return md5 + ".apk";
        }
    }

}
