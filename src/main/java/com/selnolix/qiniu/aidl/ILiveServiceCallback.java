/*
 * The reverse channel from service to client. The service holds a Proxy to the client's callback
 * binder, and each call sends one transaction. The client's LiveServiceCallback subclass receives
 * it in onTransact and turns it into onItemClick or onCancel. asInterface returns the local object
 * when both sides share a process.
 */
package com.selnolix.qiniu.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 直播服务回调 (what aidl makes of ILiveServiceCallback.aidl): LiveOperationService tells its client
 * that a menu item was tapped, or that the chat pop-up was.
 */
public interface ILiveServiceCallback extends IInterface {

	void onItemClick(int index) throws RemoteException;

	void onCancel() throws RemoteException;

	abstract class LiveServiceCallback extends Binder implements ILiveServiceCallback {
		private static final String DESCRIPTOR = "com.selnolix.qiniu.aidl.ILiveServiceCallback";
		/**
		 * ITEM_CLICK carries one int, the tapped menu index; CANCEL carries nothing.
		 */
		private static final int ITEM_CLICK = FIRST_CALL_TRANSACTION, CANCEL = FIRST_CALL_TRANSACTION + 1;

		public LiveServiceCallback() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILiveServiceCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof ILiveServiceCallback ? (ILiveServiceCallback) local : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Any other code, including INTERFACE_TRANSACTION, goes to Binder's default handling.
			if (code != ITEM_CLICK && code != CANCEL) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			if (code == ITEM_CLICK) {
				onItemClick(data.readInt());
			} else {
				onCancel();
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements ILiveServiceCallback {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * A null index means the transaction carries only the interface token. onItemClick's
			 * int is boxed to reach this method.
			 */
			private void call(int code, Integer index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (index != null) {
						data.writeInt(index);
					}
					remote.transact(code, data, reply, 0);
					// Transactions are sent with flags 0, so the service's call blocks until the
					// client's callback returns, and any exception the callback wrote is rethrown
					// here.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onItemClick(int index) throws RemoteException {
				call(ITEM_CLICK, index);
			}

			@Override
			public void onCancel() throws RemoteException {
				call(CANCEL, null);
			}
		}
	}
}
