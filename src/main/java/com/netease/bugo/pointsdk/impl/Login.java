/*
 * Runs the channel login (MiCommplatform.miLogin) inside a helper activity started by SDKActivity,
 * and reports the result through one ApiCallbackWrapper field. On success the account uid and
 * session are packed into JSON, Base64-encoded and passed to onSuccess. The account info is kept
 * so that isLoggedIn can answer, and logout only clears it. Both login and logout call set on the
 * same wrapper before they report anything.
 */
package com.netease.bugo.pointsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.netease.bugo.pointsdk.common.SDKActivity;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallbackWrapper;
import com.netease.bugo.pointsdk.common.interfaces.IActionWithActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {
    private static final String TAG = "PointSDK.Login";

    private Context mContext;
    private MiAccountInfo mMiAccountInfo;
    private ApiCallbackWrapper mCallback = new ApiCallbackWrapper();

    public Login(Context context) {
        mContext = context;
    }

    public void login(final int loginType, ApiCallback callback) {
        mCallback.set(callback);
        SDKActivity.start(mContext, new IActionWithActivity() {

            @Override
            public void run(final Activity activity) {

                // 将登录类型转换为小米SDK的登录模式
                int type;
                // Maps the caller's login type to the mode passed to miLogin: 0 and 1 are swapped,
                // 2 is kept, and any other value falls back to 1, the same as type 0.
                switch (loginType) {
                    case 0:
                        type = 1;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 2:
                        type = 2;
                        break;
                    default:
                        type = 1;
                        break;
                }

                MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {

                    @Override
                    public void finishLoginProcess(int code, @Nullable MiAccountInfo info) {
                        if (0 == code) {
                            mMiAccountInfo = info;
                            JSONObject account = new JSONObject();
                            try {
                                account.put("uid", mMiAccountInfo.getUid());
                                account.put("session", mMiAccountInfo.getSessionId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The JSON text, with the keys uid and session, is turned into bytes
                            // with the platform default charset and Base64-encoded with NO_WRAP,
                            // so the result is one line with no line breaks.
                            String data = Base64.encodeToString(account.toString().getBytes(), Base64.NO_WRAP);
                            Log.d(TAG, "login success");
                            mCallback.onSuccess(data);
                        } else if (-1001 == code){
                            mCallback.onFailure("Action excuted error", ErrorProcess.getLoginErrorCode(code));
                        } else {
                            Log.d(TAG, "login failed: " + code);
                            mCallback.onFailure("Unknown login error", ErrorProcess.getLoginErrorCode(code));
                        }

                        // The helper activity is finished on every outcome, after the callback has
                        // been notified.
                        activity.finish();
                    }

                }, type, "mi_sdk", null);

            }

        });
    }

    public void logout(ApiCallback callback) {
        Log.d(TAG, "logout");
        // Clears only the locally cached account; no call is made to the channel SDK, and success
        // is reported with null data.
        mMiAccountInfo = null;
        mCallback.set(callback);
        mCallback.onSuccess(null);
    }

    public boolean isLoggedIn() {
        return mMiAccountInfo != null;
    }
}
