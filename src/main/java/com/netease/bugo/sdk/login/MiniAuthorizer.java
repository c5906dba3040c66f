/*
 * Starts login by opening a WeChat mini program in its release build, using the WeChat API object
 * shared through StateManager. configure must run after StateManager.init and before isAvailable
 * or authorize, or api is still null. Only immediate failures are reported here, as {null, code,
 * message}; a successful launch calls nothing on the callback from this class.
 */
package com.netease.bugo.sdk.login;

import android.app.Activity;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.service.StateManager;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Login through a WeChat mini program (its user name given by the caller). The answer carries no
 * request key, so failures are reported with a null key too.
 */
public class MiniAuthorizer {

    private IWXAPI api;
    private AuthCallback callback;

    public void configure(BugoConfig config) {
        api = StateManager.getInstance().getWxApi();
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public boolean isAvailable() {
        // Both checks are needed: an installed WeChat too old for mini programs reports a support
        // level below this constant.
        return api.isWXAppInstalled()
                && api.getWXAppSupportAPI() >= Build.LAUNCH_MINIPROGRAM_SUPPORTED_SDK_INT;
    }

    public void authorize(Activity activity, String... args) {
        if (!isAvailable()) {
            callback.onFailure(new Object[]{null, BaseResp.ErrCode.ERR_UNSUPPORT, "当前微信不支持小程序"});
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // Only args[0], the mini program's user name, is read; further arguments are ignored.
        req.userName = args[0];
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        if (!api.sendReq(req)) {
            // A false from sendReq means the request was not sent, so no answer will come back for
            // it.
            callback.onFailure(new Object[]{null, BaseResp.ErrCode.ERR_SENT_FAILED, "微信小程序启动失败"});
        }
    }
}
