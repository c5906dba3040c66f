/*
 * Defines a one-method Binder callback that carries a single string between processes. Whoever
 * holds the callback gets a Proxy that packs the string into a Parcel and sends transaction code
 * 1. The receiving process's Stub subclass unpacks the string in onTransact and runs its own
 * onGetMessage. asInterface picks between the two, returning the local object when the binder
 * lives in the same process.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAIDLBugoCallback extends IInterface {

    void onGetMessage(String data) throws RemoteException;

    abstract class Stub extends Binder implements IAIDLBugoCallback {
        /**
         * The Proxy writes this token first and onTransact checks it with enforceInterface, so
         * both sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.netease.bugo.sdk.IAIDLBugoCallback";
        static final int TRANSACTION_onGetMessage = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null, a binder registered locally under DESCRIPTOR yields the Stub
         * itself, and any other binder is wrapped in a Proxy.
         */
        public static IAIDLBugoCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return iInterface != null && iInterface instanceof IAIDLBugoCallback ?
                        (IAIDLBugoCallback) iInterface : new IAIDLBugoCallback.Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onGetMessage:
                    data.enforceInterface(DESCRIPTOR);
                    this.onGetMessage(data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAIDLBugoCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onGetMessage(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    // Flags 0 make this a blocking two-way call. readException then rethrows any
                    // exception the receiver reported in place of writeNoException.
                    this.mRemote.transact(TRANSACTION_onGetMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
