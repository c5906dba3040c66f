/*
 * A short-lived activity that forwards one QQ login to the QQ app and turns its result into
 * AuthCallback calls. Login starts it with the request key. onCreate checks that QQ can be used
 * and starts the QQ app for a result; onActivityResult then reports success, failure or cancel and
 * finishes. The callback is fetched from the QQ authorizer at each report, so it must be set there
 * before Login is called.
 */
package com.netease.bugo.sdk.open.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.login.AuthCallback;
import com.netease.bugo.sdk.service.Authenticator;

/**
 * Hands one QQ login (keyed by the request key) to the QQ app and reports its answer to the QQ
 * authorizer's callback: success {key, response}, failure {key, code, message}, cancel {key, code}.
 */
public class QQLoginActivity extends Activity {
    private static final int REQUEST_LOGIN = 1;
    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_RESPONSE = "response";

    private String mKey;

    /**
     * The key travels as an intent extra, so onCreate reads it again after a recreation.
     */
    public static void Login(Activity activity, String key) {
        Intent intent = new Intent(activity, QQLoginActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKey = getIntent().getStringExtra(EXTRA_KEY);
        // Recreated while the QQ app has the request: its answer still comes to onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        // Fails without starting QQ when no QQ app id is configured or the QQ package is not
        // installed.
        if (!Authenticator.getInstance().check(this)) {
            finishWithFailure(-1, "请先安装QQ");
            return;
        }
        Intent login = new Intent(Intent.ACTION_MAIN).setPackage(Authenticator.QQ_PACKAGE)
                .putExtra("app_id", Authenticator.getInstance().getAppId());
        startActivityForResult(login, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data can be null, for example when the QQ app ends without setting a result; that case
        // then falls to cancel or failure below.
        String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
        // Cancel is checked first, so a cancelled result reports cancel even if it carries a
        // response. Example: RESULT_OK with no response extra gives failure {key, -3, message}.
        if (resultCode == RESULT_CANCELED) {
            getCallback().onCancel(new Object[]{mKey, -2});
            finish();
        } else if (response == null) {
            finishWithFailure(-3, "QQ登录失败");
        } else {
            getCallback().onSuccess(new Object[]{mKey, response});
            finish();
        }
    }

    private void finishWithFailure(int code, String msg) {
        getCallback().onFailure(new Object[]{mKey, code, msg});
        finish();
    }

    private AuthCallback getCallback() {
        // Read at report time rather than kept, so whichever callback is set when the answer
        // arrives is the one told.
        return Core.getInstance().getQqAuthorizer().getCallback();
    }
}
