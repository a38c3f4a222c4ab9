/*
 * Defines a six-method remote interface over Android Binder: two yes/no queries, three string
 * lookups and a shutdown call. Stub is the receiving side: a subclass supplies the six methods,
 * and onTransact reads a transaction code, checks the interface token, calls the matching method,
 * then writes an exception marker and the result. Proxy is the calling side: each method writes
 * the same token, sends the code with transact, then reads the marker and the result in that
 * order. Both sides depend on the shared codes and descriptor string, and Proxy falls back to the
 * static defaultImpl when a transaction goes unhandled.
 */
package com.seldenix.ssp.ad.msaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface  MsaIdService extends IInterface {
    boolean isSupported() throws RemoteException;

    boolean isLimited() throws RemoteException;

    String getOaid() throws RemoteException;

    String getVaid() throws RemoteException;

    String getAaid() throws RemoteException;

    void shutDown() throws RemoteException;

    abstract class Stub extends Binder implements MsaIdService{
        /**
         * These codes are the wire contract between onTransact and Proxy, and both read these same
         * constants; renumbering one breaks any peer process still using the old value.
         */
        static final int TRANSACTION_isSupported = 1;
        static final int TRANSACTION_isLimited = 2;
        static final int TRANSACTION_getOaid = 3;
        static final int TRANSACTION_getVaid = 4;
        static final int TRANSACTION_getAaid = 5;
        static final int TRANSACTION_shutDown = 6;

        /**
         * A null binder gives null. A binder from this process returns its own object, and calls
         * go straight to it. Any other binder is wrapped in Proxy, which marshals each call into
         * a Parcel.
         */
        public static MsaIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // The instanceof test keeps a local object of some other type registered under
                // this descriptor from being cast; such a binder is wrapped in Proxy instead.
                IInterface localInterface = binder.queryLocalInterface("com.bun.lib.MsaIdInterface");
                return (localInterface != null && localInterface instanceof MsaIdService
                        ? (MsaIdService)localInterface
                        : new Proxy(binder));
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This must be the same string Proxy writes with writeInterfaceToken.
            // enforceInterface throws SecurityException when the token in data differs.
            String descriptor = "com.bun.lib.MsaIdInterface";
            boolean flag;
            String value;
            switch(code) {
                case TRANSACTION_isSupported:
                    // The token is checked before the method runs, so a mismatched caller fails
                    // without side effects. writeNoException must come before the result because
                    // Proxy calls readException before reading it.
                    data.enforceInterface(descriptor);
                    flag = this.isSupported();
                    reply.writeNoException();
                    // Booleans travel as an int; Proxy treats any nonzero value as true.
                    reply.writeInt(flag ? 1 : 0);
                    return true;
                case TRANSACTION_isLimited:
                    data.enforceInterface(descriptor);
                    flag = this.isLimited();
                    reply.writeNoException();
                    reply.writeInt(flag ? 1 : 0);
                    return true;
                case TRANSACTION_getOaid:
                    data.enforceInterface(descriptor);
                    value = this.getOaid();
                    reply.writeNoException();
                    // writeString also accepts null, and Proxy's readString returns it as null, so
                    // these lookups can yield null to callers.
                    reply.writeString(value);
                    return true;
                case TRANSACTION_getVaid:
                    data.enforceInterface(descriptor);
                    value = this.getVaid();
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                case TRANSACTION_getAaid:
                    data.enforceInterface(descriptor);
                    value = this.getAaid();
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                case TRANSACTION_shutDown:
                    data.enforceInterface(descriptor);
                    // shutDown returns nothing, so the reply carries only the no-exception marker.
                    this.shutDown();
                    reply.writeNoException();
                    return true;
                // interface descriptor query
                case IBinder.INTERFACE_TRANSACTION:
                    // This case runs without enforceInterface, and the descriptor string is the
                    // whole reply.
                    reply.writeString(descriptor);
                    return true;
                default:
                    // Codes outside 1 to 6 and the descriptor query go to Binder's own handling,
                    // which may return false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each asInterface call on a non-local binder creates a new Proxy around that binder.
         */
        static final class Proxy implements MsaIdService {
            private IBinder remote;
            /**
             * Static, so one fallback is shared by every Proxy. It is read only through
             * Stub.getDefaultImpl, and only when transact returns false.
             */
            public static MsaIdService defaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean isSupported() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, reply first, even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    // The token must be written first, because enforceInterface on the receiving
                    // side reads it before anything else.
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    // transact returning false means the remote did not handle the code. With a
                    // fallback set, the call is rerouted to it; with none set, execution falls
                    // through and reads the reply as usual.
                    if (!this.remote.transact(Stub.TRANSACTION_isSupported, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // A return inside try still runs finally, so both parcels are recycled on
                        // this path too.
                        return Stub.getDefaultImpl().isSupported();
                    }

                    // This rethrows any exception the receiving side wrote in place of the
                    // no-exception marker, for example the SecurityException from a token
                    // mismatch, before any result is read.
                    reply.readException();
                    // A reply int of 1 gives true, and 0 gives false.
                    result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final boolean isLimited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    if (!this.remote.transact(Stub.TRANSACTION_isLimited, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isLimited();
                    }

                    reply.readException();
                    result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    if (!this.remote.transact(Stub.TRANSACTION_getOaid, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOaid();
                    }

                    reply.readException();
                    // A null written by the remote comes back as null here.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final String getVaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    if (!this.remote.transact(Stub.TRANSACTION_getVaid, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVaid();
                    }

                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final String getAaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    if (!this.remote.transact(Stub.TRANSACTION_getAaid, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAaid();
                    }

                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final void shutDown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    // The condition is inverted compared with the other methods. If the call was
                    // handled remotely, or no fallback is set, only the reply's exception marker
                    // is read. For example, transact returns false and defaultImpl is null, so
                    // readException runs on the reply.
                    if (this.remote.transact(Stub.TRANSACTION_shutDown, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    // Reached only when transact returned false and a fallback is set. It is still
                    // inside try, so the parcels are recycled afterward.
                    Stub.getDefaultImpl().shutDown();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }


        /**
         * This reads the static field on Proxy, and nothing here sets it.
         */
        public static MsaIdService getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }
}
