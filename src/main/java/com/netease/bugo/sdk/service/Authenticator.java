/*
 * Holds the configured QQ app id and answers whether QQ login can be tried. init must run before
 * check; until then the id is null and check always returns false.
 */
package com.netease.bugo.sdk.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.bugo.sdk.open.BugoConfig;

/**
 * QQ sign-in: available when the config has a QQ app id and the QQ app is on the device.
 */
public class Authenticator {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static Authenticator instance = new Authenticator();

    private String mAppId;

    public static Authenticator getInstance() {
        return instance;
    }

    public void init(BugoConfig config) {
        mAppId = config.getQQAppId();
    }

    public String getAppId() {
        return mAppId;
    }

    public boolean check(Context context) {
        if (TextUtils.isEmpty(mAppId)) {
            return false;
        }
        try {
            // With flags 0 this only asks whether the package is installed; absence shows as
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
