/*
 * Channel implementation behind PointSDK. init records the channel name, creates the Login and Pay
 * helpers, and initialises the channel SDK with the app id and key read from PointSDK properties.
 * login, logout, isLoggedIn and pay hand off to those helpers, so init must run before them. exit
 * sets the helpers to null, so init has to run again before they are used.
 */
package com.netease.bugo.pointsdk.impl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.pointsdk.common.interfaces.IPointSDKImpl;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class XiaomiSDK implements IPointSDKImpl {
    
    private Login mLogin;
    private Pay mPay;

    public XiaomiSDK() {
        Log.d("PointSDK", "init xiaomi SDK");
    }
    
    @Override
    public void init(final Context context) {
        // Stores the channel identifier in the shared PointSDK properties, the same store that
        // channelAppId and channelAppKey are read from below.
        PointSDK.getInstance().setPropString("pointChannel", "xiaomi_app");
        
        mLogin = new Login(context);
        mPay = new Pay(context);

        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(PointSDK.getInstance().getPropString("channelAppId"));
        appInfo.setAppKey(PointSDK.getInstance().getPropString("channelAppKey"));
        // The init result is only logged; nothing here waits for it or passes it on to callers.
        MiCommplatform.Init(context, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(int code, @Nullable String msg) {
                if (code == 0) {
                    Log.i("PointSDK.init", "Init success 2");
                } else {
                    Log.d("PointSDK.init", "Init failed, code: " + code + ", msg: " + msg);
                }

            }
        });
        // An IllegalStateException thrown while turning off the SDK's own dialogs and toasts is
        // caught and printed, so init still returns normally.
        try {
            Log.d("PointSDK.init", "Close xiaomi alert");
            MiCommplatform.getInstance().setAlertDialogDisplay(false);
            MiCommplatform.getInstance().setToastDisplay(false);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void exit() {
        mLogin = null;
        mPay = null;
    }

    @Override
    public void login(int type, ApiCallback callback) {
        mLogin.login(type, callback);
    }

    @Override
    public void logout(ApiCallback callback) {
        mLogin.logout(callback);
    }

    @Override
    public boolean isLoggedIn() {
        return mLogin.isLoggedIn();
    }

    @Override
    public void pay(PayParams payParams, ApiCallback callback) {
        mPay.pay(payParams, callback);
    }

    @Override
    public void call(String apiName, Context context, String params, ApiCallback callback) {
        // Every generic API call is refused with code 1002; with a null callback nothing is
        // reported.
        if (callback != null) {
            callback.onFailure("渠道不支持该服务", 1002);
        }
    }

    @Override
    public String getChannelType() {
        return "xiaomi";
    }

    @Override
    public boolean payAfterLogin() {
        return true;
    }
}
