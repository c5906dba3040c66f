/*
 * Contract a channel plugs into BasePointSDK. Login, logout, pay and call return nothing; their
 * results come back through the ApiCallback they are given.
 */
package com.netease.bugo.pointsdk.common.interfaces;

import android.content.Context;

import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;

/**
 * One channel's implementation, driven by BasePointSDK.
 */
public interface IPointSDKImpl {
    void init(Context context);

    void exit();

    void login(int type, ApiCallback callback);

    void logout(ApiCallback callback);

    boolean isLoggedIn();

    void pay(PayParams payParams, ApiCallback callback);

    /**
     * Takes a context on each call, apart from the one given to init.
     */
    void call(String apiName, Context context, String params, ApiCallback callback);

    String getChannelType();

    boolean payAfterLogin();
}
