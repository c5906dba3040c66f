/*
 * AIDL-style binder contract. Stub is the receiving side: its onTransact unpacks a Parcel by
 * transaction code and calls the matching method on the subclass. Stub.Proxy is the sending side:
 * it packs the arguments under that code and waits in transact for the reply. asInterface chooses
 * between them: an object in the same process is used directly, and a remote binder is wrapped in
 * a Proxy. Every call is two-way (flags 0), and an exception the receiver writes is rethrown by
 * reply.readException. Changing a method's arguments means changing its case and its Proxy method
 * to the same order.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the game side: what the SDK service shows on the game's screen (dialogs,
 * overlays, ads) and its events. Transaction codes 1 to 19 follow the declaration order.
 */
public interface AdService extends IInterface {

    void onEvent(int id, String msg) throws RemoteException;

    void showCountDown(String nickname) throws RemoteException;

    void closeCountDown() throws RemoteException;

    void updateMask(boolean visible, int color) throws RemoteException;

    void updateEntry(boolean show, String serviceId) throws RemoteException;

    void updateTip(boolean start, String expireTime) throws RemoteException;

    void updateProbation(boolean show) throws RemoteException;

    /**
     * The callback travels as a binder, so the receiver can call back into the sender's
     * IAIDLBugoCallback object.
     */
    void showMessage(IAIDLBugoCallback callback, String tag, String url, String redirect, int expires) throws RemoteException;

    void showMedal(IAIDLBugoCallback callback, String tag, String message, int id) throws RemoteException;

    void showNotice(String activity, int delay, int anim) throws RemoteException;

    void shutDown() throws RemoteException;

    void showProbationTimeTip(String expireTime) throws RemoteException;

    void closeProbationTimeTip() throws RemoteException;

    void loadAd(String slot) throws RemoteException;

    void showAd(IAIDLBugoCallback callback, String slot) throws RemoteException;

    void close() throws RemoteException;

    void showSnackbar(IAIDLBugoCallback callback, String viewId, String title, String content, int duration) throws RemoteException;

    void closeView() throws RemoteException;

    void updateDisplay(String json) throws RemoteException;

    /**
     * Base for the receiving side: a subclass implements the nineteen methods, and its instance is
     * itself the binder handed to other processes.
     */
    abstract class Stub extends Binder implements AdService {
        /**
         * Interface token: every Proxy call writes it first and every case checks it, so both
         * sides must use the same string; it is also the key queryLocalInterface looks up.
         */
        private static final String DESCRIPTOR = "com.netease.bugo.sdk.AdService";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns it and asInterface can skip the Proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder owned by this process yields the Stub itself, with
         * calls going straight to it without Parcels. Any other binder gets a new Proxy on each
         * call.
         */
        public static AdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return iInterface != null && iInterface instanceof AdService ?
                        (AdService) iInterface : new AdService.Stub.Proxy(binder);
            }
        }

        /**
         * The Stub is its own binder; Proxy instead returns the remote binder it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * For a call from another process this runs on a binder thread of this process, so the
         * methods it calls run there too.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by the four cases that receive a callback binder: 8, 9, 15 and 17.
            IAIDLBugoCallback callback;
            switch (code) {
                // Standard query for the interface name, answered without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // Reads and checks the token the Proxy wrote; a mismatch throws before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    String msg = data.readString();
                    this.onEvent(id, msg);
                    // Written only after the method returns; if the method throws, this line is
                    // skipped.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    String nickname = data.readString();
                    this.showCountDown(nickname);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    this.closeCountDown();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    boolean visible = data.readInt() != 0;
                    int color = data.readInt();
                    this.updateMask(visible, color);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // Same int encoding for the flag as in case 4, followed by the string.
                    boolean show = data.readInt() != 0;
                    String serviceId = data.readString();
                    this.updateEntry(show, serviceId);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    boolean start = data.readInt() != 0;
                    String expireTime = data.readString();
                    this.updateTip(start, expireTime);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    boolean showProbation = data.readInt() != 0;
                    this.updateProbation(showProbation);
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is read first, as showMessage's Proxy writes it, and turned into
                    // an IAIDLBugoCallback before the strings that follow.
                    callback = IAIDLBugoCallback.Stub.asInterface(data.readStrongBinder());
                    // The reads follow the Proxy's write order: binder, tag, url, redirect, then
                    // expires. Reordering either side shifts every later value.
                    String tag = data.readString();
                    String url = data.readString();
                    String redirect = data.readString();
                    int expires = data.readInt();
                    this.showMessage(callback, tag, url, redirect, expires);
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    callback = IAIDLBugoCallback.Stub.asInterface(data.readStrongBinder());
                    // These locals are named apart from the method's parameters because all the
                    // cases share one switch scope, where a repeated name would not compile.
                    String medalTag = data.readString();
                    String message = data.readString();
                    int medalId = data.readInt();
                    this.showMedal(callback, medalTag, message, medalId);
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    // A string and then two ints, in showNotice's Proxy order.
                    String activity = data.readString();
                    int delay = data.readInt();
                    int anim = data.readInt();
                    this.showNotice(activity, delay, anim);
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    this.shutDown();
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    String probationExpireTime = data.readString();
                    this.showProbationTimeTip(probationExpireTime);
                    reply.writeNoException();
                    return true;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    this.closeProbationTimeTip();
                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface(DESCRIPTOR);
                    String slot = data.readString();
                    this.loadAd(slot);
                    reply.writeNoException();
                    return true;
                case 15:
                    data.enforceInterface(DESCRIPTOR);
                    callback = IAIDLBugoCallback.Stub.asInterface(data.readStrongBinder());
                    // After the callback binder comes just the slot string.
                    String adSlot = data.readString();
                    this.showAd(callback, adSlot);
                    reply.writeNoException();
                    return true;
                case 16:
                    data.enforceInterface(DESCRIPTOR);
                    this.close();
                    reply.writeNoException();
                    return true;
                case 17:
                    data.enforceInterface(DESCRIPTOR);
                    // Four values follow the binder: viewId, title, content and duration, the last
                    // as an int.
                    callback = IAIDLBugoCallback.Stub.asInterface(data.readStrongBinder());
                    String viewId = data.readString();
                    String title = data.readString();
                    String content = data.readString();
                    int duration = data.readInt();
                    this.showSnackbar(callback, viewId, title, content, duration);
                    reply.writeNoException();
                    return true;
                case 18:
                    data.enforceInterface(DESCRIPTOR);
                    this.closeView();
                    reply.writeNoException();
                    return true;
                case 19:
                    data.enforceInterface(DESCRIPTOR);
                    // The JSON travels as one string and is not parsed here.
                    String json = data.readString();
                    this.updateDisplay(json);
                    reply.writeNoException();
                    return true;
                default:
                    // Codes with no case here, such as 0 or 20 and above, go to Binder's own
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Writes the arguments in the order onTransact reads them, under the same code.
         */
        private static class Proxy implements AdService {
            /**
             * Binder of the receiving side, used for every transact of this Proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped binder, so a Proxy written into another Parcel still refers to
             * the same remote object.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onEvent(int id, String msg) throws RemoteException {
                // Parcels come from a shared pool; both are recycled in finally, so none is lost
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Token first, because Stub.onTransact checks it before reading anything.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeString(msg);
                    // Code 1 selects case 1 in Stub.onTransact; flags 0 makes this a two-way call
                    // that waits for the reply.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows an exception the receiving method wrote into the reply; otherwise
                    // it only consumes the no-exception status.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showCountDown(String nickname) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(nickname);
                    // Code 2 matches case 2, which reads the single nickname string.
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeCountDown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 3 carries only the token; case 3 reads nothing more.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateMask(boolean visible, int color) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true becomes 1 and false 0, matching the != 0 read in case 4; color follows
                    // as a plain int.
                    data.writeInt(visible ? 1 : 0);
                    data.writeInt(color);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateEntry(boolean show, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1 or 0 encoding, read back by case 5 before the serviceId string.
                    data.writeInt(show ? 1 : 0);
                    data.writeString(serviceId);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateTip(boolean start, String expireTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding for start, then expireTime, in case 6's read order.
                    data.writeInt(start ? 1 : 0);
                    data.writeString(expireTime);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateProbation(boolean show) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag alone, read back by case 7.
                    data.writeInt(show ? 1 : 0);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showMessage(IAIDLBugoCallback callback, String tag, String url, String redirect, int expires) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing on asBinder().
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(tag);
                    data.writeString(url);
                    data.writeString(redirect);
                    data.writeInt(expires);
                    // Code 8 matches case 8, where the same five values are read back in this
                    // order.
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showMedal(IAIDLBugoCallback callback, String tag, String message, int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same null handling for the callback as in showMessage.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(tag);
                    data.writeString(message);
                    data.writeInt(id);
                    // Code 9: case 9 reads binder, tag, message and then the int id.
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showNotice(String activity, int delay, int anim) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(activity);
                    data.writeInt(delay);
                    data.writeInt(anim);
                    // Code 10: case 10 reads the string and then delay and anim in this order.
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void shutDown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 11 carries no arguments.
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showProbationTimeTip(String expireTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(expireTime);
                    // Code 12: the expire time string is the only argument.
                    this.mRemote.transact(12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeProbationTimeTip() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 13 carries no arguments, like 11 and 16.
                    this.mRemote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void loadAd(String slot) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(slot);
                    // Code 14: only the slot string.
                    this.mRemote.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showAd(IAIDLBugoCallback callback, String slot) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Binder first, then the slot, in the order case 15 reads them.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(slot);
                    this.mRemote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 16 carries no arguments.
                    this.mRemote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showSnackbar(IAIDLBugoCallback callback, String viewId, String title, String content, int duration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The callback goes first, as a null binder when absent, then the three
                    // strings and the duration.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(viewId);
                    data.writeString(title);
                    data.writeString(content);
                    data.writeInt(duration);
                    // Code 17 matches case 17, which reads the same five values in this order.
                    this.mRemote.transact(17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeView() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 18 carries no arguments.
                    this.mRemote.transact(18, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateDisplay(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    // Code 19, the highest code onTransact handles.
                    this.mRemote.transact(19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
