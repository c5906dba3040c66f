/*
 * Starts the channel payment from inside a helper activity and turns its result into ApiCallback
 * success or failure. The purchase is built from PayParams: the fee and the order id, plus a JSON
 * string that carries the order id and the app id and environment read from PointSDK properties.
 * Success reports null data. A cancel or error code is translated by ErrorProcess.getPayErrorCode.
 */
package com.netease.bugo.pointsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.pointsdk.common.SDKActivity;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallbackWrapper;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.pointsdk.common.interfaces.IActionWithActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay {
    private static final String TAG = "PointSDK.PAY";

    private Context mContext;
    private ApiCallbackWrapper mCallback = new ApiCallbackWrapper();

    public Pay(Context context) {
        mContext = context;
    }

    public void pay(final PayParams payParams, ApiCallback callback) {
        mCallback.set(callback);
        SDKActivity.start(mContext, new IActionWithActivity() {

            @Override
            public void run(final Activity activity) {
                MiBuyInfo miBuyInfo = new MiBuyInfo();
                // The cast drops any fractional part of the price, so 6.9 is sent as 6.
                miBuyInfo.setFeeValue((int) payParams.price);
                miBuyInfo.setCpOrderId(payParams.orderId);

                JSONObject cpUserInfo = new JSONObject();
                try {
                    cpUserInfo.put("order_id", payParams.orderId);
                    cpUserInfo.put("app_id", PointSDK.getInstance().getPropString("ddlAppId"));
                    cpUserInfo.put("env", PointSDK.getInstance().getPropString("pointEnv"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON is attached as a string; if a put failed, the keys added before it are
                // still sent.
                miBuyInfo.setCpUserInfo(cpUserInfo.toString());

                // Any Throwable thrown while starting miUniPay is reported as failure code 2002
                // with the exception message, and on this path the helper activity is not finished
                // here.
                try {
                    MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {

                        @Override
                        public void finishPayProcess(int code, @Nullable String msg) {
                            switch (code) {
                                case 0:
                                    Log.d(TAG, "Pay success!");
                                    mCallback.onSuccess(null);
                                    break;
                                // -1000 is reported as a cancel, and getPayErrorCode maps it to
                                // 1001.
                                case -1000:
                                    mCallback.onFailure("Pay cancel", ErrorProcess.getPayErrorCode(code));
                                    break;
                                default:
                                    Log.e(TAG, "Pay failed: " + code);
                                    mCallback.onFailure("Pay failed", ErrorProcess.getPayErrorCode(code));
                            }
                            // Closes the helper activity after each listener result, once the
                            // callback has been told.
                            activity.finish();
                        }

                    });
                } catch (Throwable e) {
                    mCallback.onFailure(e.getMessage(), 2002);
                }
            }

        });
    }
}
