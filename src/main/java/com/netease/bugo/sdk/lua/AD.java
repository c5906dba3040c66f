/*
 * Relays Lua ad requests to the AdService from Core's bridge, a remote interface whose calls may
 * throw RemoteException. Both methods return {0, null} even when the bridge is null or the call
 * throws, so a 0 status only means the request was attempted.
 */
package com.netease.bugo.sdk.lua;

import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.sdk.AdService;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.IAIDLBugoCallback;
import com.netease.bugo.sdk.lua.interfaces.ILuaAd;

import org.keplerproject.luajava.LuaObject;

public class AD implements ILuaAd {
    @Override
    public Object[] loadAd(String id) {
        Log.d("ad", "id=" + id);
        try {
            AdService service = Core.getInstance().getBridge();
            if (service != null) {
                service.loadAd(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] showAdAsync(final LuaObject callback, final Object context, String adID) {
        Log.d("ad", "showAdAsync=" + adID);
        try {
            // The stub turns each message the service sends back into a Lua call on the stored
            // callback and context, with the message as the only argument.
            IAIDLBugoCallback.Stub listener = new IAIDLBugoCallback.Stub() {
                @Override
                public void onGetMessage(String message) throws RemoteException {
                    Log.v("ad", "onGetMessage=" + message);
                    Core.getInstance().callLuaFunction(callback, context, new Object[]{message});
                }
            };
            AdService service = Core.getInstance().getBridge();
            if (service != null) {
                service.showAd(listener, adID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new Object[]{0, null};
    }
}
