// Stand-in for the Xiaomi game-center SDK (channel sign-in and billing). There is no game-center
// app here: a login signs in this install's own account (its uid made at the first sign-in, a new
// session each time), or the account a test's own call set through setAccount (cancelled when
// null), and a payment answers cancelled, i.e. unpaid, unless a test's own call set another result
// code through setPayResult.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
    private static final int CODE_CANCEL = -1000;
    private static final int CODE_INIT_FAILED = -1;

    private static MiCommplatform sInstance;
    private static MiAccountInfo sAccount;
    private static boolean sAccountSet;
    private static int sPayResult = CODE_CANCEL;

    private int lastLoginType;
    private MiBuyInfo lastBuyInfo;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        sInstance = new MiCommplatform();
        if (TextUtils.isEmpty(appInfo.getAppId()) || TextUtils.isEmpty(appInfo.getAppKey())) {
            listener.finishInitProcess(CODE_INIT_FAILED, "appId or appKey is empty");
        } else {
            listener.finishInitProcess(0, null);
        }
    }

    public static MiCommplatform getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("MiCommplatform is not initialized");
        }
        return sInstance;
    }

    /** Only tests call this: the account signed in on the device, or null for none. */
    public static void setAccount(MiAccountInfo account) {
        sAccount = account;
        sAccountSet = true;
    }

    /** Only tests call this: the code the next payments answer with (0 = paid). */
    public static void setPayResult(int code) {
        sPayResult = code;
    }

    // The stand-in shows no dialogs or toasts, so these two have nothing to switch.
    public void setAlertDialogDisplay(boolean display) {
    }

    public void setToastDisplay(boolean display) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener, int loginType,
                        String accountType, String extra) {
        lastLoginType = loginType;
        MiAccountInfo account = sAccountSet ? sAccount : installAccount(activity);
        // The listener runs at once on the calling thread, before miLogin returns; the Xiaomi SDK
        // answers only later, after the user has acted on its login screen.
        listener.finishLoginProcess(account != null ? 0 : CODE_CANCEL, account);
    }

    private static MiAccountInfo installAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mi_account", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000 + new Random().nextInt(9000000));
            prefs.edit().putString("uid", uid).apply();
        }
        return new MiAccountInfo(uid, UUID.randomUUID().toString());
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        // Answers at once on the calling thread without any payment screen; the Xiaomi SDK calls
        // the listener only after its payment flow has ended.
        listener.finishPayProcess(sPayResult, null);
    }

    public int getLastLoginType() {
        return lastLoginType;
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }
}
