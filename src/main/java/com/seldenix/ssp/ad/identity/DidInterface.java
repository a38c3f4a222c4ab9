/*
 * Declares a binder interface with five calls and both sides that carry them across processes.
 * Stub receives: onTransact matches the transaction code, checks the interface token and writes
 * the result into the reply. Stub.Proxy sends: each method writes the token into a fresh Parcel,
 * transacts with the matching code and reads the reply back. Both sides must agree on the
 * descriptor and on each call's code.
 */
package com.seldenix.ssp.ad.identity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DidInterface extends IInterface {
	public abstract boolean isSupported() throws RemoteException;

	public abstract String getOaid() throws RemoteException;

	public abstract String getVaid() throws RemoteException;

	public abstract String getAaid() throws RemoteException;

	public abstract String getUdid() throws RemoteException;

	public static abstract class Stub extends Binder implements DidInterface {
		/**
		 * Written by the proxy as the interface token and checked by enforceInterface on the
		 * receiving side, so a mismatched token makes the call fail.
		 */
		private static final String DESCRIPTOR = "com.asus.msa.SupplementaryDID.IDidAidlInterface";

		/**
		 * Codes rise by one in declaration order, getOaid at +1 through getUdid at +4; sender and
		 * receiver must share this numbering or a call reaches the wrong method.
		 */
		static final int TRANSACTION_isSupported = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getOaid = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getVaid = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getAaid = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getUdid = IBinder.FIRST_CALL_TRANSACTION + 4;

		public static DidInterface getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}

		/**
		 * Returns null for a null binder; an object in this process that already implements
		 * DidInterface is used directly, anything else is wrapped in a Proxy.
		 */
		public static DidInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			} else {
				IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
				if (iInterface != null && iInterface instanceof DidInterface) {
					return (DidInterface) iInterface;
				} else {
					return new Proxy(binder);
				}
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without a token check.
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isSupported:
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isSupported();
				// The no-exception header goes before the result so readException on the proxy
				// finds it first; the boolean travels as 1 or 0.
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			case TRANSACTION_getOaid:
				data.enforceInterface(DESCRIPTOR);
				String oaid = this.getOaid();
				reply.writeNoException();
				reply.writeString(oaid);
				return true;
			case TRANSACTION_getVaid:
				data.enforceInterface(DESCRIPTOR);
				String vaid = this.getVaid();
				reply.writeNoException();
				reply.writeString(vaid);
				return true;
			case TRANSACTION_getAaid:
				data.enforceInterface(DESCRIPTOR);
				String aaid = this.getAaid();
				reply.writeNoException();
				reply.writeString(aaid);
				return true;
			case TRANSACTION_getUdid:
				data.enforceInterface(DESCRIPTOR);
				String udid = this.getUdid();
				reply.writeNoException();
				reply.writeString(udid);
				return true;
			}
			// Codes not listed above go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		static final class Proxy implements DidInterface {
			private IBinder remote;
			/**
			 * Shared by every Proxy as the fallback when transact reports a code unhandled;
			 * getDefaultImpl returns it, null if never set.
			 */
			public static DidInterface sDefaultImpl;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final boolean isSupported() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// transact returns false when the other side did not handle the code; the
					// reply is still read if there is no fallback, otherwise the default
					// implementation answers instead.
					boolean handled = remote.transact(TRANSACTION_isSupported, data, reply, 0)
							|| getDefaultImpl() == null;
					if (handled) {
						reply.readException();
						// Any nonzero int counts as true, matching the 1 or 0 written by
						// onTransact.
						return 0 != reply.readInt();
					} else {
						return DidInterface.Stub.getDefaultImpl().isSupported();
					}
				} finally {
					// Both parcels go back to the pool on every path, including when readException
					// or the fallback throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getOaid() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					boolean handled = remote.transact(TRANSACTION_getOaid, data, reply, 0)
							|| getDefaultImpl() == null;
					if (handled) {
						reply.readException();
						return reply.readString();
					} else {
						return DidInterface.Stub.getDefaultImpl().getOaid();
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getVaid() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					boolean handled = remote.transact(TRANSACTION_getVaid, data, reply, 0)
							|| getDefaultImpl() == null;
					if (handled) {
						reply.readException();
						return reply.readString();
					} else {
						return DidInterface.Stub.getDefaultImpl().getVaid();
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getAaid() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					boolean handled = remote.transact(TRANSACTION_getAaid, data, reply, 0)
							|| getDefaultImpl() == null;
					if (handled) {
						reply.readException();
						return reply.readString();
					} else {
						return getDefaultImpl().getAaid();
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getUdid() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					boolean handled = remote.transact(TRANSACTION_getUdid, data, reply, 0)
							|| getDefaultImpl() == null;
					if (handled) {
						reply.readException();
						return reply.readString();
					} else {
						return DidInterface.Stub.getDefaultImpl().getUdid();
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
