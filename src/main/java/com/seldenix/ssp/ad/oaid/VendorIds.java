/*
 * Shared machinery for the vendor OAID providers, with three ways of answering. unreachable fails
 * at once, answer runs a synchronous Callable on the calling thread, and bind connects to a vendor
 * service and answers later from ServiceConnection callbacks, using Fetch to read the id from the
 * binder. bind and its connection share one AtomicBoolean, so done delivers only the first
 * outcome, whether that is connect, disconnect, binding death, null binding or bind failure.
 * installed and hasProvider back the providers' isSupported checks.
 */
package com.seldenix.ssp.ad.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.YTOAIDException;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback;
import com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidLog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared steps of the vendor providers. Each path answers the callback exactly once.
 */
final class VendorIds {

    /**
     * Reads the id from a connected service's binder. Anything it throws becomes the lookup's
     * error.
     */
    interface Fetch {
        String from(IBinder binder) throws Exception;
    }

    static boolean installed(Context context, String... packages) {
        // A null context means unsupported rather than an exception.
        if (context == null) return false;
        for (String pkg : packages) {
            try {
                // A missing package throws NameNotFoundException, which is caught so the next name
                // is tried. For ("a", "b") with only b present, a throws and b returns true.
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    static boolean hasProvider(Context context, String authority) {
        // resolveContentProvider returns null when no provider owns the authority.
        return context != null && context.getPackageManager().resolveContentProvider(authority, 0) != null;
    }

    static void unreachable(OaidCallback callback, String vendor) {
        callback.onOAIDGetError(new YTOAIDException(vendor + " OAID service is not reachable"));
    }

    /**
     * Runs the lookup on the calling thread; the answer is given outside the try, so a throwing
     * callback cannot lead to a second answer.
     */
    static void answer(OaidCallback callback, Callable<String> lookup) {
        String oaid;
        try {
            oaid = lookup.call();
        } catch (Exception e) {
            OaidLog.log(e);
            // A YTOAIDException passes through as is. Any other exception is wrapped and kept as
            // the cause.
            callback.onOAIDGetError(e instanceof YTOAIDException ? e : new YTOAIDException(e));
            return;
        }
        // A null id from the lookup is reported as a completed lookup, not as an error.
        callback.onOAIDGetComplete(oaid);
    }

    /**
     * The "value" column of the first row of a vendor ContentProvider query.
     */
    static String queryValue(Context context, String uri, String[] selectionArgs) throws Exception {
        // try-with-resources closes the cursor even when moveToFirst fails or getString throws. A
        // null cursor is allowed there and is simply not closed.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null, null, selectionArgs, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new YTOAIDException("No OAID row from " + uri);
            }
            // Only the first row is read. getColumnIndex returns -1 when the cursor has no value
            // column.
            return cursor.getString(cursor.getColumnIndex("value"));
        }
    }

    /**
     * Binds the vendor service, reads the id from its binder and unbinds. The answer comes on the
     * main thread from onServiceConnected, or at once when the bind fails.
     */
    static void bind(final Context context, Intent intent, final OaidCallback callback, final Fetch fetch) {
        // One flag per bind, shared by every callback of this connection and by the failure paths
        // below, so only the first outcome is delivered.
        final AtomicBoolean answered = new AtomicBoolean(false);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                String oaid = null;
                Exception error = null;
                try {
                    oaid = fetch.from(binder);
                } catch (Exception e) {
                    error = e;
                } finally {
                    // The unbind runs in finally, so the connection is released whether fetch
                    // returns or throws, and before the callback runs.
                    unbind(context, this);
                }
                // Answering after the finally block means a callback that throws cannot skip the
                // unbind.
                done(answered, callback, oaid, error);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // If an answer was already given, done ignores this. No unbind is done on this
                // path.
                done(answered, callback, null, new YTOAIDException("OAID service disconnected"));
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // onBindingDied exists from API 26 and onNullBinding from API 28, so on older
                // systems neither is called.
                unbind(context, this);
                done(answered, callback, null, new YTOAIDException("OAID service binding died"));
            }

            @Override
            public void onNullBinding(ComponentName name) {
                unbind(context, this);
                done(answered, callback, null, new YTOAIDException("OAID service gave no binder"));
            }
        };
        boolean bound;
        try {
            // BIND_AUTO_CREATE starts the service if needed. A SecurityException, or a null
            // context, throws here and is reported at once.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            done(answered, callback, null, e);
            return;
        }
        if (!bound) {
            // A false return can still leave the connection registered, so it is unbound before
            // the error is given.
            unbind(context, connection);
            done(answered, callback, null, new YTOAIDException("OAID service bind failed"));
        }
    }

    private static void unbind(Context context, ServiceConnection connection) {
        try {
            // An error such as IllegalArgumentException for an unregistered connection is only
            // logged, so a second unbind does not crash.
            context.unbindService(connection);
        } catch (Exception e) {
            OaidLog.log(e);
        }
    }

    private static void done(AtomicBoolean answered, OaidCallback callback, String oaid, Exception error) {
        // compareAndSet lets only the first caller through, even when two callbacks race on
        // different threads. Later outcomes are dropped without notice.
        if (!answered.compareAndSet(false, true)) return;
        if (error != null) {
            OaidLog.log(error);
            callback.onOAIDGetError(error instanceof YTOAIDException ? error : new YTOAIDException(error));
        } else {
            callback.onOAIDGetComplete(oaid);
        }
    }
}
