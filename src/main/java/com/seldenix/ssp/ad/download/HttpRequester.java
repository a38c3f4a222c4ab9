/*
 * Central HTTP layer for the SDK's ad networking: it builds OkHttp clients, posts reward and
 * statistics-log requests, and streams file downloads to disk. The eager client, with a 3000 ms
 * connect timeout, serves log posts and downloads; a second client with 1500 ms is built on first
 * use and serves reward requests only. Every request is enqueued asynchronously, so results reach
 * a DownloadCallback or FileDownloadCallback on an OkHttp worker thread, with transport errors
 * mapped to codes 0 to 3. Downloads write into a temporary file, resume it with an HTTP Range
 * request when it already holds bytes, and hand it to FileUtils.commitTmpFile once the stream
 * ends.
 */
package com.seldenix.ssp.ad.download;

import android.text.TextUtils;

import com.seldenix.ssp.ad.bean.RewardInfo;
import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.callback.FileDownloadCallback;
import com.seldenix.ssp.ad.core.network.bean.RewardRequestBean;
import com.seldenix.ssp.ad.file.DownloadCache;
import com.seldenix.ssp.ad.file.FileUtils;
import com.seldenix.ssp.ad.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.StreamResetException;

public class HttpRequester {
    /**
     * Created when the class loads, so the 3000 ms client already exists by the time getInstance
     * returns.
     */
    private static final HttpRequester instance = new HttpRequester();
    /**
     * Built on first use by getLazyClient; volatile so the unlocked read in that method sees a
     * fully built client.
     */
    private volatile OkHttpClient lazyClient; // 懒加载用的 client
    public OkHttpClient client;
    public String tag;
    public String userAgent;

    private HttpRequester() {
        client = createClient(3000);
    }


    public static HttpRequester getInstance() {
        return  instance;
    }


    /**
     * Double-checked locking: the outer check skips the lock once the client exists, and the inner
     * check stops two threads that both saw null from building two clients.
     */
    private OkHttpClient getLazyClient() {
        if (lazyClient == null) {
            synchronized (HttpRequester.class) {
                if (lazyClient == null) {
                    lazyClient = createClient(1500);
                }
            }
        }
        return lazyClient;
    }

    /**
     * Each call builds a new client with its own connection pool; only the connect timeout is set,
     * so read and write timeouts keep OkHttp's defaults, and TrafficEventListener.FACTORY supplies
     * an event listener for each call.
     */
    public final OkHttpClient createClient(int timeoutMillis) {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .eventListenerFactory(TrafficEventListener.FACTORY)
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        // -Dssp.server=http://host:port sends every request for a *.example host there, keeping
        // path and query.
        builder.addInterceptor(chain -> {
            // The property is read on every request, so setting or clearing it takes effect
            // without rebuilding the client; HttpUrl.get throws IllegalArgumentException if the
            // value is not a valid http or https URL.
            Request request = chain.request();
            String server = System.getProperty("ssp.server");
            // Hosts not ending in .example, and every request while the property is empty or
            // unset, pass through unchanged.
            if (!TextUtils.isEmpty(server) && request.url().host().endsWith(".example")) {
                HttpUrl base = HttpUrl.get(server);
                request = request.newBuilder().url(request.url().newBuilder()
                        .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
            }
            return chain.proceed(request);
        });
        try {
            // 使用系统默认的信任管理器
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificate
            // authorities.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // 创建SSL上下文
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // OkHttp's sslSocketFactory must be given the same X509TrustManager that initialised
            // this context, which is why trustManagers[0] is passed alongside the factory.
            sslContext.init(null, trustManagers, new SecureRandom());

            // 设置SSL套接字工厂
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // On any of these failures the builder keeps OkHttp's default socket factory and the
            // client is still built; the error is only logged.
            Logger.logError("SDKRequester", "SSL initialization failed: " + e.getMessage());
        }
        return builder.build();
    }

    /**
     * 激励回调请求
     */
    public final void requestReward(String tag, RewardRequestBean requestBean, DownloadCallback<RewardInfo> callback) {
        // Uses the 1500 ms lazy client; the tag is attached as a typed request tag, readable again
        // through request.tag(String.class).
        getLazyClient().newCall(new Request.Builder()
                .url("https://de.adserver.example/delivery/request/getad/serverReward")
                .tag(String.class, tag)
                .post(RequestCrypto.toRewardBody(requestBean))
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The unread body is closed before reporting; code and message remain readable
                // from the status line.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure(response.code(), response.message());
                    return;
                }
                // Decoding runs on the OkHttp worker thread and its result goes straight to
                // onSuccess.
                callback.onSuccess(RequestCrypto.decodeResponse(response, RewardInfo.class));
            }
        });
    }

    /**
     * 日志上报请求
     */
    public final void postLog(final String tag, final Map<String, Object> params, final DownloadCallback<Void> callback) {
        // 重试计数器
        final int[] counter = {0};
        // The one-element array gives StatLogCallback a mutable retry count that carries over into
        // the cloned retry call; each postLog call starts its own count at 0, allowing one retry,
        // and uses the eager 3000 ms client.
        client.newCall(new Request.Builder()
                .url("https://jp.adserver.example/stat/ikanstat/adnlog")
                .tag(String.class, tag)
                .post(RequestCrypto.toEncryptedBody(params))
                .build())
                .enqueue(new StatLogCallback(this, counter, callback, params) );
    }

    /**
     * 公共失败回调处理
     */
    public static <T> void notifyFailure(final DownloadCallback<T> callback, IOException e) {
        // Maps transport errors to codes: socket timeout 1, failed or refused connect 2,
        // unresolved host 3, anything else 0; the exception message goes along and may be null.
        if (e instanceof SocketTimeoutException) {
            callback.onFailure(1, e.getMessage());
        } else if (e instanceof ConnectException) {
            callback.onFailure(2, e.getMessage());
        } else if (e instanceof UnknownHostException) {
            callback.onFailure(3, e.getMessage());
        } else {
            callback.onFailure(0, e.getMessage());
        }
    }

    /**
     * A null or empty URL, or one whose trimmed, lower-cased form does not start with http (https
     * passes), is reported as code 0 and no request is made. Otherwise it downloads with no
     * progress listener and ignores the returned task.
     */
    public final void download(String downloadUrl, File file, DownloadCallback<File> callback) {
        if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.trim().toLowerCase().startsWith("http")) {
            callback.onFailure(0, "下载地址无效: " + downloadUrl);
            return;
        }
        // 直接调用带进度的方法，传 null 作为进度监听器
        downloadWithProgress(downloadUrl, file, callback, null);
    }

    /**
     * Streams downloadUrl into a temporary file derived from the target, resuming from bytes
     * already in it, and returns a DownloadTask that can carry a cancelAction and a second
     * callback. A given file is used as is; a cache path is built only when file is null, and when
     * there is neither, null is returned and no request is made.
     */
    public final DownloadTask downloadWithProgress(
            final String downloadUrl,
            File file,
            final DownloadCallback<File> callback,
            final ProgressListener progressListener
    ) {
        Request.Builder builder = new Request.Builder().url(downloadUrl);

        // 如果没有指定文件，但有缓存目录，自动生成
        if (file == null && DownloadCache.getCacheDir() != null) {
            // 确保目录存在
            String base = DownloadCache.getCacheDir();
            File dir = new File(base);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 生成缓存文件名
            String cacheFileName = FileUtils.buildCacheFileName(downloadUrl, true);
            String cacheFilePath = base + "/" + cacheFileName;
            file = new File(cacheFilePath);
        }

        if (file == null) {
            return null;
        }

        // Every write goes to this temporary file rather than to file; the final file appears only
        // through commitTmpFile after the whole stream is written.
        final File target = FileUtils.toTmpFile(file);
        // 获取已下载的字节数（断点续传）
        long beginBytes = 0L;

        // beginBytes is still 0 at this point, so the log shows the temp file's state before the
        // resume offset is chosen.
        Logger.logInfo("SDKRequester", "download: " + target.exists() + ", length: " + target.length() + ", beginBytes: " + beginBytes);

        // The resume offset is the temp file's current length; a missing or empty file starts from
        // 0.
        if (target.exists() && target.length() > 0) {
            beginBytes = target.length();
        }

        // An effectively final copy, so the anonymous callback below can capture the offset.
        long finalBegin = beginBytes;

        // 如果已下载有数据，附加 Range 头
        if (beginBytes > 0) {
            // Example: a temp file holding 1000 bytes sends Range: bytes=1000-, asking for byte
            // 1000 through the end.
            builder.addHeader("Range", "bytes=" + beginBytes + "-");
        }

        Request request = builder.build();
        // Downloads go through the eager 3000 ms client.
        Call call = client.newCall(request);
        // The task wraps the call so a caller can cancel it; its key is passed with every progress
        // report.
        final DownloadTask task = new DownloadTask(call, downloadUrl);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call goes to the task's cancelAction, if one is set, instead of
                // callback.onFailure; the error is logged either way.
                boolean canceled = call.isCanceled();
                if (canceled) {
                    Logger.logInfo("SDKRequester", "download canceled");
                    if (task.cancelAction != null) {
                        task.cancelAction.run();
                    }
                } else {
                    notifyFailure(callback, e);
                }
                Logger.logError("SDKRequester", "onFailure failed: " + canceled + ", " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cancel state, success flag, code and message are read once here and reused by
                // the logs and the branches below.
                boolean canceled = call.isCanceled();
                boolean isSuccessful = response.isSuccessful();
                int code = response.code();
                String message = response.message();
                Logger.logError("SDKRequester", "onResponse isSuccessful: " + isSuccessful + ", isCanceled " + canceled + ", " + code + ", " + message);

                // A non-2xx reply is closed unread and reported with its HTTP code, or handed to
                // cancelAction if the call was cancelled meanwhile.
                if (!isSuccessful) {
                    response.close();
                    if (canceled) {
                        if (task.cancelAction != null) {
                            task.cancelAction.run();
                        }
                    } else {
                        callback.onFailure(code, message);
                    }
                    return;
                }

                Logger.logInfo("SDKRequester", "code: " + code);

                ResponseBody body = response.body();
                // A null body is thrown as an IOException out of onResponse instead of reaching
                // either callback.
                if (body == null) {
                    throw new IOException("响应体为空");
                }

                // 获取当前请求返回的内容长度
                long currentLength = body.contentLength();
                // contentLength is -1 when the server states no length, and that value then flows
                // into the totals given to progress reports.
                Logger.logInfo("SDKRequester", "totalBytes: " + currentLength);
                Logger.logInfo("SDKRequester", "finalBegin: " + finalBegin);

                // 206 means the server honoured the Range header and the body holds only the
                // remaining bytes.
                if (code == 206) {
                    long downloaded = finalBegin;
                    // Example: resuming at 1000 with a 500-byte partial body gives totalBytes
                    // 1500; progress counts up from 1000 and reaches 1500 when the stream ends.
                    long totalBytes = finalBegin + currentLength;

                    // Mode rw opens the existing temp file without truncating it, so the bytes
                    // already there are kept.
                    try (
                            InputStream stream = body.byteStream();
                            RandomAccessFile raf = new RandomAccessFile(target, "rw")
                    ) {
                        if (finalBegin > 0) {
                            Logger.logInfo("SDKRequester", "seek: " + finalBegin);
                            // Writing starts at the resume offset, so the new bytes follow the
                            // kept ones.
                            raf.seek(finalBegin);
                        }

                        byte[] buffer = new byte[4096];
                        int len;
                        // Copies in 4096-byte chunks; after each chunk the task and the optional
                        // listener receive the same running total.
                        while ((len = stream.read(buffer)) != -1) {
                            raf.write(buffer, 0, len);
                            downloaded += len;
                            task.reportProgress(downloaded, totalBytes, task.key);
                            // 回调给普通进度监听器
                            if (progressListener != null) {
                                progressListener.onProgress(downloaded, totalBytes, task.key);
                            }

                        }
                        // Closed explicitly so every byte is written and the handle released
                        // before the temp file is committed; the later close from
                        // try-with-resources has no further effect.
                        raf.close();
                        File file = FileUtils.commitTmpFile(target);
                        callback.onSuccess(file);
                        // task.callback is a second, optional receiver, notified after the main
                        // callback with the committed file.
                        if (task.callback != null) {
                            task.callback.onSuccess(file);
                        }
                    } catch (IOException e) {
                        Logger.logError("SDKRequester", "onResponse 206 failed: 1" + "isCanceled " + canceled
                                + ", " + code + ", " + response + ", " + e);
                        // If no cancelAction is set, a cancelled 206 transfer is reported as
                        // failure code 0.
                        if ((call.isCanceled() || e instanceof StreamResetException) && task.cancelAction != null) {
                            task.cancelAction.run();
                        } else {
                            callback.onFailure(0, e.getMessage());
                            if (task.callback != null) {
                                task.callback.onFailure(0, e.getMessage());
                            }
                        }
                    }
                    return;
                } else if (code == 200) {
                    // A 200 carries the full body: FileOutputStream truncates the temp file, so
                    // any partial bytes are overwritten and counting restarts at 0, even when a
                    // Range header was sent.
                    try (
                            InputStream stream = body.byteStream();
                            FileOutputStream fos = new FileOutputStream(target)
                    ) {
                        long downloaded = 0;
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = stream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            downloaded += len;
                            // 汇报进度
                            task.reportProgress(downloaded, currentLength, task.key);
                            // 通知进度监听器
                            if (progressListener != null) {
                                progressListener.onProgress(downloaded, currentLength, task.key);
                            }
                        }
                        fos.flush();
                        File file = FileUtils.commitTmpFile(target);
                        callback.onSuccess(file);
                        if (task.callback != null) {
                            task.callback.onSuccess(file);
                        }
                    } catch (IOException e) {
                        Logger.logError("SDKRequester", "onResponse 200 failed: " + "isCanceled " + canceled
                                + ", " + code + ", " + response + ", " + e);
                        // Unlike the 206 branch, a cancelled or reset transfer with no
                        // cancelAction set is reported to no callback at all.
                        if (call.isCanceled() || e instanceof StreamResetException) {
                            if (task.cancelAction != null) {
                                task.cancelAction.run();
                            }
                        } else {
                            callback.onFailure(0, e.getMessage());
                            if (task.callback != null) {
                                task.callback.onFailure(0, e.getMessage());
                            }
                        }
                    }
                }
            }
        });

        // Returned right after enqueueing, before any response arrives.
        return task;
    }

    /**
     * Variant for FileDownloadCallback, whose success and failure calls also carry task.key.
     * Whenever a cache directory is set, the cache path replaces any file passed in; the given
     * file is used only when no cache directory exists, and null is returned when neither is
     * available.
     */
    public final DownloadTask downloadWithProgress(
            final String downloadUrl,
            File file,
            final FileDownloadCallback<File> callback,
            final ProgressListener progressListener
    ) {
        Request.Builder builder = new Request.Builder().url(downloadUrl);

        // 如果有缓存目录，自动生成缓存文件
        if (DownloadCache.getCacheDir() != null) {
            // 确保目录存在
            String base = DownloadCache.getCacheDir();
            File dir = new File(base);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 生成缓存文件名
            String cacheFileName = FileUtils.buildCacheFileName(downloadUrl, true);
            String cacheFilePath = base + "/" + cacheFileName;
            file = new File(cacheFilePath);
        }

        if (file == null) {
            return null;
        }

        // Resuming works as in the first overload: the temp file's length becomes the Range
        // offset.
        final File target = FileUtils.toTmpFile(file);
        // 获取已下载的字节数（断点续传）
        long beginBytes = 0L;

        Logger.logInfo("SDKRequester", "download: " + target.exists() + ", length: " + target.length() + ", beginBytes: " + beginBytes);

        if (target.exists() && target.length() > 0) {
            beginBytes = target.length();
        }

        long finalBegin = beginBytes;

        // 如果已下载有数据，附加 Range 头
        if (beginBytes > 0) {
            builder.addHeader("Range", "bytes=" + beginBytes + "-");
        }

        Request request = builder.build();
        Call call = client.newCall(request);
        final DownloadTask task = new DownloadTask(call, downloadUrl);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                boolean canceled = call.isCanceled();
                if (canceled) {
                    Logger.logInfo("SDKRequester", "download canceled");
                    if (task.cancelAction != null) {
                        task.cancelAction.run();
                    }
                } else {
                    // Same code mapping as notifyFailure, written inline because notifyFailure
                    // takes a DownloadCallback and this callback also needs the task key.
                    if (e instanceof SocketTimeoutException) {
                        callback.onFailure(1, e.getMessage(),task.key);
                    } else if (e instanceof ConnectException) {
                        callback.onFailure(2, e.getMessage(),task.key);
                    } else if (e instanceof UnknownHostException) {
                        callback.onFailure(3, e.getMessage(),task.key);
                    } else {
                        callback.onFailure(0, e.getMessage(),task.key);
                    }
                }
                Logger.logError("SDKRequester", "onFailure failed: " + canceled + ", " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean canceled = call.isCanceled();
                boolean isSuccessful = response.isSuccessful();
                int code = response.code();
                String message = response.message();
                Logger.logError("SDKRequester", "onResponse isSuccessful: " + isSuccessful + ", isCanceled " + canceled + ", " + code + ", " + message);

                if (!isSuccessful) {
                    response.close();
                    if (canceled) {
                        if (task.cancelAction != null) {
                            task.cancelAction.run();
                        }
                    } else {
                        // A non-2xx status is reported with its HTTP code and the task key.
                        callback.onFailure(code, message,task.key);
                    }
                    return;
                }

                Logger.logInfo("SDKRequester", "code: " + code);

                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("响应体为空");
                }

                // 获取当前请求返回的内容长度
                long currentLength = body.contentLength();
                Logger.logInfo("SDKRequester", "totalBytes: " + currentLength);
                Logger.logInfo("SDKRequester", "finalBegin: " + finalBegin);

                if (code == 206) {
                    long downloaded = finalBegin;
                    long totalBytes = finalBegin + currentLength;

                    try (
                            InputStream stream = body.byteStream();
                            RandomAccessFile raf = new RandomAccessFile(target, "rw")
                    ) {
                        if (finalBegin > 0) {
                            Logger.logInfo("SDKRequester", "seek: " + finalBegin);
                            raf.seek(finalBegin);
                        }

                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = stream.read(buffer)) != -1) {
                            raf.write(buffer, 0, len);
                            downloaded += len;
                            task.reportProgress(downloaded, totalBytes, task.key);
                            // 回调给普通进度监听器
                            if (progressListener != null) {
                                progressListener.onProgress(downloaded, totalBytes, task.key);
                            }

                        }
                        raf.close();
                        File file = FileUtils.commitTmpFile(target);
                        // The main callback also receives the task key; task.callback still gets
                        // only the file.
                        callback.onSuccess(file,task.key);
                        if (task.callback != null) {
                            task.callback.onSuccess(file);
                        }
                    } catch (IOException e) {
                        Logger.logError("SDKRequester", "onResponse 206 failed:2 " + "isCanceled " + canceled
                                + ", " + code + ", " + response + ", " + e);
                        // As in the first overload, a cancel or stream reset without a
                        // cancelAction falls through to failure code 0 here.
                        if ((call.isCanceled() || e instanceof StreamResetException) && task.cancelAction != null) {
                            task.cancelAction.run();
                        } else {
                            callback.onFailure(0, e.getMessage(),task.key);
                            if (task.callback != null) {
                                task.callback.onFailure(0, e.getMessage());
                            }
                        }
                    }
                    return;
                } else if (code == 200) {
                    try (
                            InputStream stream = body.byteStream();
                            FileOutputStream fos = new FileOutputStream(target)
                    ) {
                        long downloaded = 0;
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = stream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            downloaded += len;
                            // 汇报进度
                            task.reportProgress(downloaded, currentLength, task.key);
                            // 通知进度监听器
                            if (progressListener != null) {
                                progressListener.onProgress(downloaded, currentLength, task.key);
                            }
                        }
                        fos.flush();
                        File file = FileUtils.commitTmpFile(target);
                        callback.onSuccess(file,task.key);
                        if (task.callback != null) {
                            task.callback.onSuccess(file);
                        }
                    } catch (IOException e) {
                        Logger.logError("SDKRequester", "onResponse 200 failed: " + "isCanceled " + canceled
                                + ", " + code + ", " + response + ", " + e);
                        // A cancelled or reset 200 transfer with no cancelAction reaches no
                        // callback.
                        if (call.isCanceled() || e instanceof StreamResetException) {
                            if (task.cancelAction != null) {
                                task.cancelAction.run();
                            }
                        } else {
                            callback.onFailure(0, e.getMessage(),task.key);
                            if (task.callback != null) {
                                task.callback.onFailure(0, e.getMessage());
                            }
                        }
                    }
                }
            }
        });

        return task;
    }

    /**
     * 定义进度监听器接口
     */
    public interface ProgressListener {
        /**
         * current and total are byte counts; for a resumed download both include the bytes already
         * on disk, and total is -1 on a 200 reply without a stated length.
         */
        void onProgress(long current, long total, String key);
    }
}
