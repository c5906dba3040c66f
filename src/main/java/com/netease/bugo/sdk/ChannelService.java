/*
 * Single-method binder contract in the AIDL pattern. ChannelCallback is the receiving side: its
 * onTransact unpacks code 1 and calls onResult on the subclass. Its Proxy packs the same three
 * values and waits in transact. asInterface returns the local object when the binder lives in this
 * process and wraps any other binder in a Proxy. The interface name is written out in five places
 * and must stay identical in all of them.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the channel SDK: one result with a code (0 is success), a message and data.
 */
public interface ChannelService extends IInterface {

    void onResult(int code, String msg, String data) throws RemoteException;

    /**
     * A subclass implements onResult; the instance is itself the binder passed to the other side.
     */
    abstract class ChannelCallback extends Binder implements ChannelService {

        /**
         * Registers itself under the interface name, so queryLocalInterface in asInterface finds
         * it within the same process.
         */
        public ChannelCallback() {
            this.attachInterface(this, "com.netease.bugo.sdk.ChannelService");
        }

        /**
         * A null binder gives null; a local ChannelCallback is returned as is, and any other
         * binder gets a new Proxy.
         */
        public static ChannelService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("com.netease.bugo.sdk.ChannelService");
                return iInterface != null && iInterface instanceof ChannelService ?
                        (ChannelService) iInterface : new ChannelService.ChannelCallback.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 is onResult; other codes fall through to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.netease.bugo.sdk.ChannelService");
                    return true;
                case 1:
                    data.enforceInterface("com.netease.bugo.sdk.ChannelService");
                    // code, msg, data: the order Proxy.onResult writes them.
                    int resultCode = data.readInt();
                    String msg = data.readString();
                    String resultData = data.readString();
                    this.onResult(resultCode, msg, resultData);
                    // Sent only once onResult returns without throwing; the Proxy's readException
                    // reads it.
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ChannelService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onResult(int code, String msg, String data) throws RemoteException {
                // Both parcels are recycled in finally, including when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.netease.bugo.sdk.ChannelService");
                    _data.writeInt(code);
                    _data.writeString(msg);
                    _data.writeString(data);
                    // Code 1 with flags 0 is a two-way call that waits for the receiver's reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
