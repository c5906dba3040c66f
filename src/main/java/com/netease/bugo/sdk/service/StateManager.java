/*
 * Single shared holder of the WeChat API object. init must run before anyone reads getWxApi, which
 * returns null until then; calling init again replaces the object and registers again.
 */
package com.netease.bugo.sdk.service;

import com.netease.bugo.sdk.open.BugoConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the WeChat API object shared by login and share; created by init from the config's
 * WeChat app id.
 */
public class StateManager {
    private static StateManager instance = new StateManager();

    private IWXAPI mWxApi;

    public static StateManager getInstance() {
        return instance;
    }

    public void init(BugoConfig config) {
        // The true argument asks the OpenSDK to check the app's signature.
        mWxApi = WXAPIFactory.createWXAPI(config.getAppContext(), config.getWechatAppId(), true);
        mWxApi.registerApp(config.getWechatAppId());
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }
}
