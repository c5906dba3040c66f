// Stand-in for the URS account sign-in service. There is no URS server here: a verify code is
// "sent" only to a mobile number whose code a test's own call set through setSmsCode, and a phone
// login succeeds only with that code after it was sent. Answers arrive later on the main thread.
package com.netease.loginapi;

import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class URSdk {
    private static final Map<String, NEConfig> sConfigs = new HashMap<>();
    private static final Map<String, String> sSmsCodes = new HashMap<>();
    private static final Set<String> sSent = new HashSet<>();

    public static void setup(NEConfig config) {
        sConfigs.put(config.getId(), config);
    }

    public static NEConfig getConfig(String product) {
        return sConfigs.get(product);
    }

    /** Only tests call this: the verify code the service sends to this mobile number. */
    public static void setSmsCode(String mobile, String code) {
        sSmsCodes.put(mobile, code);
    }

    public static void requestSmsCode(final String mobile, final URSAPICallback<Void> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!sSmsCodes.containsKey(mobile)) {
                    callback.onError(-1, "验证码发送失败");
                    return;
                }
                sSent.add(mobile);
                callback.onSuccess(null);
            }
        });
    }

    public static void loginBySmsCode(final String mobile, final String code, LoginOptions options,
                                      final URSAPICallback<URSAccount> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A sent code is good for one login.
                if (!sSent.contains(mobile) || !code.equals(sSmsCodes.get(mobile))) {
                    callback.onError(-2, "验证码错误");
                    return;
                }
                sSent.remove(mobile);
                callback.onSuccess(new URSAccount(UUID.randomUUID().toString()));
            }
        });
    }
}
