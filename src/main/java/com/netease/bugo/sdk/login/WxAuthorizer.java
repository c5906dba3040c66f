/*
 * Sends a WeChat authorization request for user info, tagged with the caller's key so the answer
 * can be matched to it. configure must run after StateManager.init. The callback must be set
 * before authorize, because failures to send are reported to it straight away, while the real
 * answer reaches it later from outside this class.
 */
package com.netease.bugo.sdk.login;

import android.app.Activity;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.service.StateManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * WeChat login. The request key travels as the auth state; the answer comes back through the
 * app's WeChat entry activity, which reports it to getCallback(). A request WeChat cannot take
 * fails at once with {key, code, message}.
 */
public class WxAuthorizer {

    private IWXAPI api;
    private AuthCallback callback;

    public void configure(BugoConfig config) {
        api = StateManager.getInstance().getWxApi();
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public AuthCallback getCallback() {
        return callback;
    }

    public boolean isAvailable() {
        return api.isWXAppInstalled();
    }

    public void authorize(Activity activity, String... args) {
        // The key is read before the install check, so even that failure carries it.
        String key = args[0];
        if (!api.isWXAppInstalled()) {
            callback.onFailure(new Object[]{key, BaseResp.ErrCode.ERR_UNSUPPORT, "请先安装微信应用"});
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = key;
        if (!api.sendReq(req)) {
            // Same array shape as the not-installed failure, with another code and message; after
            // a false from sendReq no answer will come for this key.
            callback.onFailure(new Object[]{key, BaseResp.ErrCode.ERR_SENT_FAILED, "微信登录请求发送失败"});
        }
    }
}
