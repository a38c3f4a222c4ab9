/*
 * Fetches the advertising identifier through the Honor AdvertisingIdClient library. isSupported
 * checks that the library class loads and that it reports the identifier as available. getOaid
 * runs the blocking lookup on a worker thread and posts either the identifier or an error to the
 * callback on the main looper. Missing classes, native linkage errors and other exceptions become
 * callback errors through reportError instead of propagating to the caller.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.YTOAIDException;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidProvider;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidLog;
import com.hihonor.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HonorOaidProvider implements OaidProvider {

    final Context context;
    final Handler mainHandler;

    public HonorOaidProvider(Context context) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public final boolean isSupported() {
        if (context == null) return false;
        // Catching UnsatisfiedLinkError and NoClassDefFoundError as well as Exception makes a
        // device without the Honor library report false instead of crashing.
        try {
            Class.forName("com.hihonor.ads.identifier.AdvertisingIdClient");
            return AdvertisingIdClient.isAdvertisingIdAvailable(context);
        } catch (UnsatisfiedLinkError | Exception | NoClassDefFoundError e) {
            OaidLog.log(e);
            return false;
        }
    }

    @Override
    public final void getOaid(OaidCallback callback) {
        // With no context the method returns without calling the callback at all, so a caller
        // waiting for a result gets none.
        if (context == null) return;
        // Each call creates a new single-thread executor for the blocking lookup, shut down at once
        // so that its thread ends with the lookup.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public final void run() {
                try {
                    // Loading the class first turns an absent library into a
                    // ClassNotFoundException, which is caught below and reported with its own
                    // message.
                    Class.forName("com.hihonor.ads.identifier.AdvertisingIdClient");
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info == null) {
                        reportError(callback, new YTOAIDException("Advertising identifier info is null"));
                    } else if (info.isLimit) {
                        reportError(callback, new YTOAIDException("User has disabled advertising identifier"));
                    } else {
                        String oaid = info.id;
                        // The identifier is posted to the main looper, so the success callback
                        // runs on the main thread just like the error path in reportError.
                        mainHandler.post(new Runnable() {
                            public final void run() {
                                callback.onOAIDGetComplete(oaid);
                            }
                        });
                    }
                } catch (ClassNotFoundException | NoClassDefFoundError e) {
                    OaidLog.log(e);
                    reportError(callback, new YTOAIDException("hihonor: AdvertisingIdClient is not found"));
                } catch (UnsatisfiedLinkError e) {
                    OaidLog.log(e);
                    reportError(callback, new YTOAIDException("hihonor: AdvertisingIdClient is not found UnsatisfiedLinkError"));
                } catch (Exception e) {
                    OaidLog.log(e);
                    reportError(callback, new YTOAIDException(e));
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Posts to the main looper, so errors arrive asynchronously on the main thread even when they
     * are raised on the worker thread.
     */
    final void reportError(final OaidCallback callback, final YTOAIDException e) {
        mainHandler.post(new Runnable() {
            public final void run() {
                callback.onOAIDGetError(e);
            }
        });
    }
}
