/*
 * Defines a Binder interface whose Stub side unpacks incoming transactions and calls the local
 * implementation, and whose Proxy side packs each call into Parcels and sends it to a remote
 * IBinder. Both sides agree on codes 1 to 5, in the order isSupported, getAppId, getOaid, getVaid,
 * getAaid, and on the interface token written first in every request. Callers obtain an instance
 * through Stub.asInterface. Remote failures surface as unchecked throws, because the interface
 * methods declare no exceptions.
 */
package com.seldenix.ssp.ad.ids;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for com.android.creator.IdsSupplier
 * */
public interface IdsSupplier extends IInterface {
    boolean isSupported();

    String getAppId(String pkgName);

    String getOaid();

    String getVaid();

    String getAaid(String pkgName);

    abstract class Stub extends Binder implements IdsSupplier {
        private static final String DESCRIPTOR = "com.android.creator.IdsSupplier";

        /**
         * A null binder yields null. queryLocalInterface returns an object only when this process
         * holds an interface attached under DESCRIPTOR, and using it directly skips a Binder round
         * trip. Any other binder is wrapped in a new Proxy on each call.
         */
        public static IdsSupplier asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IdsSupplier) {
                return (IdsSupplier) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isSupported = isSupported();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false, and the Proxy treats
                    // any nonzero value as true.
                    reply.writeInt(isSupported ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    String appId = getAppId(data.readString());
                    reply.writeNoException();
                    reply.writeString(appId);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    String oaid = getOaid();
                    reply.writeNoException();
                    reply.writeString(oaid);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    String vaid = getVaid();
                    reply.writeNoException();
                    reply.writeString(vaid);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    String aaid = getAaid(data.readString());
                    reply.writeNoException();
                    reply.writeString(aaid);
                    return true;
                // The framework's descriptor query carries no token, so the descriptor is written
                // without enforceInterface.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Other codes go to Binder's default handling, which reports them as not handled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Rethrows a checked exception without declaring it, as the interface methods declare none.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked, so the original exception is thrown unchanged at
            // runtime. The RuntimeException return type only lets callers write throw
            // sneakyThrow(e).
            throw (T) thrown;
        }

        static final class Proxy implements IdsSupplier {
            private IBinder mRemote;

            /**
             * A static fallback shared by all proxies and read through Stub.getDefault. Each proxy
             * method delegates to it when transact returns false and it is non-null.
             */
            public static IdsSupplier defaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final boolean isSupported()  {
                // Both Parcels come from the pool and are recycled in finally on every path,
                // including the fallback return and a thrown exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean stat = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code. Without
                    // a default implementation, the reply is read anyway.
                    boolean _status = mRemote.transact(1, data, reply, 0);
                    if (!_status && Stub.getDefault() != null) {
                        return Stub.getDefault().isSupported();
                    }

                    // readException rethrows an exception the remote side wrote in place of a
                    // result, so it must come before the value is read.
                    reply.readException();
                    stat = 0 != reply.readInt();
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return stat;
            }

            @Override
            public String getAppId(String pkgName)  {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String appId;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The package name follows the token, matching the order in which the Stub
                    // reads it in case 2.
                    data.writeString(pkgName);
                    boolean _status = mRemote.transact(2, data, reply, 0);
                    if (!_status && Stub.getDefault() != null) {
                        return Stub.getDefault().getAppId(pkgName);
                    }

                    reply.readException();
                    appId = reply.readString();
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return appId;
            }

            @Override
            public String getOaid() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String oaid;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    boolean _status = mRemote.transact(3, data, reply, 0);
                    if (!_status && Stub.getDefault() != null) {
                        return Stub.getDefault().getOaid();
                    }
                    reply.readException();
                    oaid = reply.readString();
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return oaid;
            }

            @Override
            public String getVaid() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String vaid;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(4, data, reply, 0);
                    if (!_status && Stub.getDefault() != null) {
                        return Stub.getDefault().getVaid();
                    }
                    reply.readException();
                    vaid = reply.readString();
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return vaid;
            }

            @Override
            public String getAaid(String pkgName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String aaid;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    boolean _status = mRemote.transact(5, data, reply, 0);
                    if (!_status && Stub.getDefault() != null) {
                        return Stub.getDefault().getAaid(pkgName);
                    }

                    reply.readException();
                    aaid = reply.readString();
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return aaid;
            }
        }

        /**
         * Returns the shared fallback, or null when none is set.
         */
        public static IdsSupplier getDefault() {
            return Proxy.defaultImpl;
        }
    }
}
