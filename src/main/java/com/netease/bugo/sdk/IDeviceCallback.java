/*
 * Declares the channel calls as a binder contract and carries them between processes. asInterface
 * hands a caller either the local stub itself or a Proxy. The Proxy writes the interface token,
 * the arguments and the callback binder into a parcel and transacts under a code. On the other
 * side, onTransact reads them back in the same order and calls the subclass, PointServiceImpl
 * here. The reply carries only success plus a string or boolean result; the void calls report
 * their outcome through the ChannelService callback. Adding a method needs a new code in both
 * onTransact and Proxy.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the game side's channel SDK (login, logout, pay and other calls), answered
 * through a ChannelService. Transaction codes 1 to 8 follow the declaration order.
 */
public interface IDeviceCallback extends IInterface {

    /**
     * Code 1; PointServiceImpl answers with PointSDK's channel type.
     */
    String getPointSdk() throws RemoteException;

    /**
     * Code 2; travels as int 1 or 0 and is turned back into a boolean by the proxy.
     */
    boolean isLoginBeforePay() throws RemoteException;

    /**
     * Code 3; returns once the stub has passed type and callback on, while the login result goes
     * to callback.
     */
    void login(int type, ChannelService callback) throws RemoteException;

    /**
     * Code 4; like login, the result goes to callback and the reply only confirms the call ran.
     */
    void logout(ChannelService callback) throws RemoteException;

    /**
     * Code 5; same int encoding as isLoginBeforePay.
     */
    boolean isLogined() throws RemoteException;

    /**
     * Code 6; PointServiceImpl reads element as order JSON and reports a parse failure through
     * callback.
     */
    void pay(String element, ChannelService callback) throws RemoteException;

    /**
     * Code 7; method and element are written in that order, before the callback binder.
     */
    void invoke(String method, String element, ChannelService callback) throws RemoteException;

    /**
     * Code 8; same layout as invoke, and PointServiceImpl forwards it to invoke.
     */
    void callMethod(String name, String args, ChannelService callback) throws RemoteException;

    abstract class PointServiceStub extends Binder implements IDeviceCallback {
        /**
         * Written first into every request, checked by enforceInterface, and given as the answer
         * to INTERFACE_TRANSACTION; both sides must use the same string, or every call fails that
         * check.
         */
        private static final String DESCRIPTOR = "com.netease.bugo.sdk.IDeviceCallback";

        public PointServiceStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it and asInterface skips parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder and the stub itself when the binder lives in this process;
         * otherwise it gives a new Proxy that turns each call into a transaction on that binder.
         */
        public static IDeviceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return iInterface != null && iInterface instanceof IDeviceCallback ?
                        (IDeviceCallback) iInterface : new IDeviceCallback.PointServiceStub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * For a remote caller this runs on a binder thread. Every case reads its fields in exactly
         * the order Proxy wrote them, so changing only one side misreads the parcel. Codes not
         * listed go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ChannelService callback;
            switch (code) {
                // Built-in descriptor query, answered without an interface check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // Throws SecurityException when the request carries another token, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String pointSdk = this.getPointSdk();
                    // The success marker goes first, so the proxy's readException passes and its
                    // next read gets the value.
                    reply.writeNoException();
                    reply.writeString(pointSdk);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    boolean loginBeforePay = this.isLoginBeforePay();
                    reply.writeNoException();
                    // Boolean written as an int: true is 1, false is 0.
                    reply.writeInt(loginBeforePay ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    // Turns the callback binder back into a ChannelService; the proxy sends a null
                    // binder when its caller passed null.
                    callback = ChannelService.ChannelCallback.asInterface(data.readStrongBinder());
                    this.login(type, callback);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    callback = ChannelService.ChannelCallback.asInterface(data.readStrongBinder());
                    this.logout(callback);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    boolean logined = this.isLogined();
                    reply.writeNoException();
                    reply.writeInt(logined ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    String element = data.readString();
                    callback = ChannelService.ChannelCallback.asInterface(data.readStrongBinder());
                    this.pay(element, callback);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    String method = data.readString();
                    String invokeElement = data.readString();
                    callback = ChannelService.ChannelCallback.asInterface(data.readStrongBinder());
                    this.invoke(method, invokeElement, callback);
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    String args = data.readString();
                    callback = ChannelService.ChannelCallback.asInterface(data.readStrongBinder());
                    this.callMethod(name, args, callback);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Writes the arguments in the order onTransact reads them, under the same code.
         */
        private static class Proxy implements IDeviceCallback {
            /**
             * Binder of the serving side; every call transacts on it, and asBinder hands it out.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder rather than this, so passing the proxy on sends the
                // original binder.
                return this.mRemote;
            }

            @Override
            public String getPointSdk() throws RemoteException {
                // Both parcels come from the pool and go back in finally, even when transact or
                // readException throws; every method below repeats this pattern.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: it blocks until the stub has run
                    // getPointSdk and filled reply.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows an exception that the serving side wrote in place of
                    // writeNoException, before any result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLoginBeforePay() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, matching the 1 or 0 that case 2 writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void login(int type, ChannelService callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    // A null callback is sent as a null binder; otherwise its binder goes across,
                    // and the stub wraps it again.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void logout(ChannelService callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLogined() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pay(String element, ChannelService callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(element);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void invoke(String method, String element, ChannelService callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(method);
                    data.writeString(element);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void callMethod(String name, String args, ChannelService callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeString(args);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
