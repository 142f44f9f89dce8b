/*
 * Declares the four calls a client makes on the live service, together with the Binder plumbing
 * both sides need. On the service side, the stub unpacks incoming transactions and dispatches them
 * to its own implementation. On the client side, asInterface returns either the same-process
 * object or a Proxy that packs each call into a Parcel. Callbacks travel as binders and are turned
 * back into ILiveServiceCallback objects by that interface's own asInterface. Every proxied call
 * waits for the reply and rethrows any exception the service wrote.
 */
package com.selnolix.qiniu.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 直播服务接口 (what aidl makes of ILiveService.aidl): LiveOperationService's floating menu and chat
 * pop-up, driven by LiveOperationMainActivity, which hears the menu through ILiveServiceCallback.
 */
public interface ILiveService extends IInterface {

	void registerCallback(ILiveServiceCallback callback) throws RemoteException;

	void unregisterCallback(ILiveServiceCallback callback) throws RemoteException;

	/** Pops a chat message up over the screen. */
	void showChatMessage(long senderUin, String content) throws RemoteException;

	/** Shows or hides the floating menu. */
	void setFloatViewVisible(boolean visible) throws RemoteException;

	abstract class ILiveServiceStub extends Binder implements ILiveService {
		private static final String DESCRIPTOR = "com.selnolix.qiniu.aidl.ILiveService";
		/**
		 * The codes run consecutively from FIRST_CALL_TRANSACTION, which lets onTransact test
		 * membership with a single range check.
		 */
		private static final int REGISTER = FIRST_CALL_TRANSACTION, UNREGISTER = FIRST_CALL_TRANSACTION + 1,
				SHOW_CHAT = FIRST_CALL_TRANSACTION + 2, SET_VISIBLE = FIRST_CALL_TRANSACTION + 3;

		public ILiveServiceStub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
			// returns it directly.
			attachInterface(this, DESCRIPTOR);
		}

		public static ILiveService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			// In the same process the stub itself is returned and calls are plain method calls;
			// across processes a Proxy wraps the binder.
			return local instanceof ILiveService ? (ILiveService) local : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code < REGISTER || code > SET_VISIBLE) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws if the caller's interface token differs from DESCRIPTOR, which Proxy.data
			// writes first.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case REGISTER:
				registerCallback(ILiveServiceCallback.LiveServiceCallback.asInterface(data.readStrongBinder()));
				break;
			case UNREGISTER:
				unregisterCallback(ILiveServiceCallback.LiveServiceCallback.asInterface(data.readStrongBinder()));
				break;
			case SHOW_CHAT:
				showChatMessage(data.readLong(), data.readString());
				break;
			default:
				// After the range check, the only code left here is SET_VISIBLE. Any non-zero int
				// reads as true, matching the proxy's 1 or 0.
				setFloatViewVisible(data.readInt() != 0);
				break;
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements ILiveService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					// Rethrows on this side any exception the service wrote into the reply.
					reply.readException();
				} finally {
					reply.recycle();
					// The request Parcel is recycled too, so callers must not touch data after
					// call returns.
					data.recycle();
				}
			}

			private Parcel data() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void registerCallback(ILiveServiceCallback callback) throws RemoteException {
				Parcel data = data();
				data.writeStrongBinder(callback == null ? null : callback.asBinder());
				call(REGISTER, data);
			}

			@Override
			public void unregisterCallback(ILiveServiceCallback callback) throws RemoteException {
				Parcel data = data();
				data.writeStrongBinder(callback == null ? null : callback.asBinder());
				call(UNREGISTER, data);
			}

			@Override
			public void showChatMessage(long senderUin, String content) throws RemoteException {
				Parcel data = data();
				data.writeLong(senderUin);
				data.writeString(content);
				call(SHOW_CHAT, data);
			}

			@Override
			public void setFloatViewVisible(boolean visible) throws RemoteException {
				Parcel data = data();
				data.writeInt(visible ? 1 : 0);
				call(SET_VISIBLE, data);
			}
		}
	}
}
