/*
 * Passes each onGetMessage that arrives over binder unchanged to the wrapped BugoCallback, which
 * must not be null.
 */
package com.netease.bugo.sdk.core;

import com.netease.bugo.sdk.IAIDLBugoCallback;
import com.netease.bugo.sdk.open.BugoCallback;

/**
 * Hands the game's BugoCallback to the service as a binder callback.
 */
class BugoCallbackAdapter extends IAIDLBugoCallback.Stub {
    private BugoCallback callback;

    BugoCallbackAdapter(BugoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGetMessage(String data) {
        callback.onGetMessage(data);
    }
}
