/*
 * Login helper for QQ. Availability is decided by the Authenticator check on the SDK context. The
 * callback is only stored here for others to fetch. authorize hands the first argument to
 * QQLoginActivity.
 */
package com.netease.bugo.sdk.login;

import android.app.Activity;
import android.util.Log;

import com.netease.bugo.sdk.service.Authenticator;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.ui.QQLoginActivity;

public class QqAuthorizer {

    private AuthCallback callback;

    public boolean isAvailable() {
        return Authenticator.getInstance().check(BugoSDK.getInstance().getContext());
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public AuthCallback getCallback() {
        return callback;
    }

    /**
     * args must hold at least one value, since args[0] is read first.
     */
    public void authorize(Activity activity, String... args) {
        Log.e("qq", "authorize:" + args[0]);
        QQLoginActivity.Login(activity, args[0]);
    }

    public boolean supports(BugoConfig config) {
        return true;
    }
}
