/*
 * Phone-number login through the URS SDK in two steps: requestVerifyCode asks for an SMS code,
 * then loginByPhone logs in with the phone and that code. configure must run first, since it sets
 * up the SDK for the configured product and keeps the product name used to look up the id on
 * success. Each step turns the SDK's callback into one AuthCallback call.
 */
package com.netease.bugo.sdk.login;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;

/**
 * URS phone login: a verify code by SMS, then login with it. Success gives {account, URS id} (no
 * params for the code request); failure gives {code, message}.
 */
public class UrsAuthorizer {

    private String mProduct;

    public void configure(BugoConfig config) {
        mProduct = config.getUrsProduct();
        URSdk.setup(new NEConfig(mProduct));
    }

    public void requestVerifyCode(String phone, final AuthCallback callback) {
        URSdk.requestSmsCode(phone, new URSAPICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Passes null rather than an empty array, so handlers must not index into params
                // for this success.
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String message) {
                callback.onFailure(new Object[]{code, message});
            }
        });
    }

    public void loginByPhone(String phone, String verifyCode, final AuthCallback callback) {
        URSdk.loginBySmsCode(phone, verifyCode, new LoginOptions(), new URSAPICallback<URSAccount>() {
            @Override
            public void onSuccess(URSAccount account) {
                // The id is read from the SDK's config for the product given to configure, at the
                // moment login succeeds.
                callback.onSuccess(new Object[]{account, URSdk.getConfig(mProduct).getId()});
            }

            @Override
            public void onError(int code, String message) {
                callback.onFailure(new Object[]{code, message});
            }
        });
    }
}
