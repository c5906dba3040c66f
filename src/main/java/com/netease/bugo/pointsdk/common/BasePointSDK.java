/*
 * Delegating base for a channel SDK: a subclass passes one IPointSDKImpl to the constructor, and
 * every operation except the property map and the version forwards to it, returning its results
 * unchanged. The property map lives only in this object; the shown calls never pass it to the
 * implementation.
 */
package com.netease.bugo.pointsdk.common;

import android.content.Context;

import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.pointsdk.common.interfaces.IPointSDKImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel SDK front: keeps the string properties set by the platform and hands every call to the
 * channel implementation it is built with.
 */
public abstract class BasePointSDK {
    private static final String VERSION = "1.0.0";

    private final IPointSDKImpl mImpl;
    /**
     * get of an unset key returns null; setting a key again replaces its value.
     */
    private final Map<String, String> mProps = new HashMap<>();

    protected BasePointSDK(IPointSDKImpl impl) {
        mImpl = impl;
    }

    /**
     * Ignores the context and always returns the fixed VERSION constant.
     */
    public static String getVersion(Context context) {
        return VERSION;
    }

    public String getPropString(String key) {
        return mProps.get(key);
    }

    public void setPropString(String key, String value) {
        mProps.put(key, value);
    }

    public void init(Context context) {
        mImpl.init(context);
    }

    /**
     * type is passed through as is; its meaning belongs to the implementation.
     */
    public void login(int type, ApiCallback callback) {
        mImpl.login(type, callback);
    }

    public void logout(ApiCallback callback) {
        mImpl.logout(callback);
    }

    public boolean isLoggedIn() {
        return mImpl.isLoggedIn();
    }

    public void pay(PayParams payParams, ApiCallback callback) {
        mImpl.pay(payParams, callback);
    }

    public void call(String apiName, Context context, String params, ApiCallback callback) {
        mImpl.call(apiName, context, params, callback);
    }

    public String getChannelType() {
        return mImpl.getChannelType();
    }

    public boolean payAfterLogin() {
        return mImpl.payAfterLogin();
    }
}
