package com.netease.bugo.pointsdk.common.interfaces;

import android.content.Context;

import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;

/**
 * The channel SDK as the platform sees it.
 */
public interface IPointSDK {
    void init(Context context);

    void login(int type, ApiCallback callback);

    void logout(ApiCallback callback);

    boolean isLoggedIn();

    void pay(PayParams payParams, ApiCallback callback);

    void call(String apiName, Context context, String params, ApiCallback callback);

    String getChannelType();

    boolean payAfterLogin();

    String getPropString(String key);

    void setPropString(String key, String value);
}
