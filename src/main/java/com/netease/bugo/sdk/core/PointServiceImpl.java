/*
 * Serves the IDeviceCallback calls by delegating to PointSDK. configurePoint must run first: it
 * sets PointSDK's properties, initialises it and stores the context that invoke passes on. Every
 * call with a callback builds an ApiCallback through answer, and pay reports a bad order through
 * that same path before PointSDK is reached.
 */
package com.netease.bugo.sdk.core;

import android.content.Context;
import android.os.RemoteException;

import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.sdk.ChannelService;
import com.netease.bugo.sdk.IDeviceCallback;
import com.netease.bugo.sdk.open.BugoConfig;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel SDK (PointSDK) on the game side. Each result reaches the ChannelService as
 * (0, null, data) on success or (code, message, null) on failure.
 */
public class PointServiceImpl extends IDeviceCallback.PointServiceStub {
    /**
     * Null until configurePoint runs; invoke passes it to PointSDK.call.
     */
    private Context context;

    /**
     * Sets the game's app id and every entry of the channel's section in bugo.config (for example
     * "xiaomi": {"channelAppId": .., "channelAppKey": .., "pointEnv": ..}) as PointSDK props, then
     * inits PointSDK.
     */
    public void configurePoint(BugoConfig config) {
        context = config.getAppContext();
        PointSDK point = PointSDK.getInstance();
        point.setPropString("ddlAppId", config.getAppId());
        // Null when the config has no section for this channel type; ddlAppId is then the only
        // prop set.
        JSONObject info = config.getPointInfo(point.getChannelType());
        if (info != null) {
            Iterator<String> keys = info.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores non-string values as their text, so a number 5 becomes "5".
                point.setPropString(key, info.optString(key));
            }
        }
        // init comes after the props, so PointSDK starts with them.
        point.init(context);
    }

    @Override
    public String getPointSdk() {
        return PointSDK.getInstance().getChannelType();
    }

    @Override
    public boolean isLoginBeforePay() {
        return PointSDK.getInstance().payAfterLogin();
    }

    @Override
    public void login(int type, ChannelService callback) {
        PointSDK.getInstance().login(type, answer(callback));
    }

    @Override
    public void logout(ChannelService callback) {
        PointSDK.getInstance().logout(answer(callback));
    }

    @Override
    public boolean isLogined() {
        return PointSDK.getInstance().isLoggedIn();
    }

    /**
     * element is the order as JSON: {"order_id": .., "price": ..}.
     */
    @Override
    public void pay(String element, ChannelService callback) {
        PayParams params = new PayParams();
        try {
            JSONObject order = new JSONObject(element);
            // Both getters throw JSONException on a missing key; getDouble also accepts a numeric
            // string such as "6.00".
            params.orderId = order.getString("order_id");
            params.price = order.getDouble("price");
        } catch (JSONException e) {
            // Reports code 1000 with the parser message through the callback and skips
            // PointSDK.pay.
            answer(callback).onFailure(e.getMessage(), 1000);
            return;
        }
        PointSDK.getInstance().pay(params, answer(callback));
    }

    @Override
    public void invoke(String method, String element, ChannelService callback) {
        PointSDK.getInstance().call(method, context, element, answer(callback));
    }

    @Override
    public void callMethod(String name, String args, ChannelService callback) throws RemoteException {
        // Same call as invoke, with name and args in the places of method and element.
        invoke(name, args, callback);
    }

    private static ApiCallback answer(final ChannelService callback) {
        return new ApiCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    callback.onResult(0, null, data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                try {
                    // ApiCallback gives the message, then the code; onResult takes the code, the
                    // message, then null data.
                    callback.onResult(code, msg, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
