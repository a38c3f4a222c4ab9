/*
 * Binder interface for reading device identifiers from another process, holding both the client
 * proxy and the service-side dispatch. Stub.asInterface returns the local object when the binder
 * lives in this process, and otherwise wraps it in Proxy. Proxy writes the interface descriptor
 * and any package name into a parcel and sends transaction codes 1 to 7. Stub.onTransact decodes
 * the same codes and calls the matching method. Both sides must agree on the descriptor string,
 * the code numbering and the argument order, or calls fail or read the wrong fields.
 */
package com.seldenix.ssp.ad.deviceid;

public interface IDeviceIdManager extends android.os.IInterface {
    /**
     * Each getter taking a package name sends it as the only argument after the descriptor.
     */
    String getOpenId(String packageName) throws android.os.RemoteException;

    String getVaId(String packageName) throws android.os.RemoteException;

    String getAppId(String packageName) throws android.os.RemoteException;

    String getUniqueId(String packageName) throws android.os.RemoteException;

    String getSerialId(String packageName) throws android.os.RemoteException;

    /**
     * The answer travels as an int, 1 for true and 0 for false.
     */
    boolean isSupported() throws android.os.RemoteException;

    /**
     * Takes no argument; only the descriptor is written.
     */
    String getDeviceIdentity() throws android.os.RemoteException;

    /**
     * A service implementation extends Stub; as a Binder it receives incoming transactions and
     * routes them through onTransact.
     */
    abstract class Stub extends android.os.Binder implements IDeviceIdManager {
        static final class Proxy implements IDeviceIdManager {
            /**
             * Binder of the service side; every call is a blocking transact on it.
             */
            private android.os.IBinder remote;
            /**
             * Fallback that answers a call when transact returns false; it stays null until
             * something assigns it, and while null the reply is always parsed.
             */
            public static IDeviceIdManager defaultImpl;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final android.os.IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes the descriptor and then the package name, and sends code 1 as a two-way call
             * (flags 0) that blocks until the reply arrives. If the code was not handled and a
             * default implementation exists, that answers instead. Otherwise readException
             * rethrows any exception the service wrote, and then the string result is read.
             */
            public final String getOpenId(String packageName) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                //noinspection TryFinallyCanBeTryWithResources
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(packageName);
                    if (!this.remote.transact(1, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOpenId(packageName);
                    } else {
                        reply.readException();
                        return reply.readString();
                    }
                } finally {
                    // Both parcels come from a pool and go back to it in finally, even when the
                    // call throws, so neither may be used afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 2, with the same argument and reply layout as getOpenId.
             */
            public final String getVaId(String packageName) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                //noinspection TryFinallyCanBeTryWithResources
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(packageName);
                    if (!this.remote.transact(2, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVaId(packageName);
                    } else {
                        reply.readException();
                        return reply.readString();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 3, with the same argument and reply layout as getOpenId.
             */
            public final String getAppId(String packageName) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                //noinspection TryFinallyCanBeTryWithResources
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(packageName);
                    if (!this.remote.transact(3, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAppId(packageName);
                    } else {
                        reply.readException();
                        return reply.readString();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 4, with the same argument and reply layout as getOpenId.
             */
            public final String getUniqueId(String packageName) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                //noinspection TryFinallyCanBeTryWithResources
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(packageName);
                    if (!this.remote.transact(4, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getUniqueId(packageName);
                    } else {
                        reply.readException();
                        return reply.readString();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 5, with the same argument and reply layout as getOpenId.
             */
            public final String getSerialId(String packageName) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                //noinspection TryFinallyCanBeTryWithResources
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(packageName);
                    if (!this.remote.transact(5, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSerialId(packageName);
                    } else {
                        reply.readException();
                        return reply.readString();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 6 sends only the descriptor; any non-zero int in the reply counts as true.
             */
            public final boolean isSupported() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                //noinspection TryFinallyCanBeTryWithResources
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    if (!this.remote.transact(6, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isSupported();
                    } else {
                        reply.readException();
                        return 0 != reply.readInt();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 7 sends only the descriptor and reads a string reply.
             */
            public final String getDeviceIdentity() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                //noinspection TryFinallyCanBeTryWithResources
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    if (!this.remote.transact(7, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceIdentity();
                    } else {
                        reply.readException();
                        return reply.readString();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. queryLocalInterface finds the object when the service is in
         * this process, so no parceling happens; a remote binder gets a new Proxy on every call.
         */
        public static IDeviceIdManager asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface iInterface = binder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
            if (iInterface != null && iInterface instanceof IDeviceIdManager) {
                return ((IDeviceIdManager) iInterface);
            }
            return new Proxy(binder);
        }

        /**
         * Returns Proxy.defaultImpl, which is null unless something has assigned it.
         */
        public static IDeviceIdManager getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String result;
            switch (code) {
                case 1:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    result = this.getOpenId(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case 2:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    result = this.getVaId(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case 3:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    result = this.getAppId(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case 4:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    result = this.getUniqueId(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case 5:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    result = this.getSerialId(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case 6:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    boolean supported = this.isSupported();
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0 to match the proxy's readInt check.
                    reply.writeInt(supported ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    result = this.getDeviceIdentity();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                // The descriptor query answers with the descriptor without checking a token.
                case android.os.IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.coolpad.deviceidsupport.IDeviceIdManager");
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the system codes and
                    // returns false for the rest; on the proxy side that false triggers the
                    // default-implementation fallback when one is set.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
