/*
 * Activity that requests runtime permissions for a Lua callback, reports 0 when all are granted or
 * -1 otherwise, then finishes. start passes the callback through Core's reference store and the
 * other arguments through intent extras. Non-essential requests go straight to the system prompt.
 * Essential requests first check current grants, then the rationale, then whether this is the
 * first use, and show a PermissionDialog when none of these applies. The step field links the
 * lifecycle: pausing while the dialog is up sets step 3, and the next resume reports the grant
 * state found at that moment.
 */
package com.netease.bugo.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.ui.activity.ImmersiveActivity;
import com.netease.bugo.sdk.util.PermissionDialog;

public class TransRequestPermissionsActivity extends ImmersiveActivity {

    private boolean essential = false;

    /**
     * Static, so it is shared by all instances and overwritten by each onCreate.
     */
    private static String[] permissions;

    private boolean firstUse = false;

    private Core.LuaCallback callback;

    private String title;

    private String buttonText;

    // 1: system permission request pending; 2: permission dialog shown; 3: left for the settings
    // page, result checked on resume
    private int step = 0;

    SharedPreferences prefs;

    public static void start(Context context, Core.LuaCallback callback, String[] permissions, String title, String buttonText, boolean essential) {
        Intent intent = new Intent(context, TransRequestPermissionsActivity.class);
        intent.putExtra("essential", essential);
        intent.putExtra("permissions", permissions);
        intent.putExtra("title", title);
        intent.putExtra("btn_text", buttonText);
        // The callback object cannot travel in an extra, so the extra carries the key from
        // storeRef, which onCreate hands to takeRef.
        intent.putExtra("callback", Core.getInstance().storeRef(callback));
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            // A context that is not an activity can only start an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Permission", "onCreate");
        essential = getIntent().getBooleanExtra("essential", false);
        permissions = getIntent().getStringArrayExtra("permissions");
        // Turns the key from start back into the callback object.
        callback = (Core.LuaCallback) Core.getInstance().takeRef(getIntent().getStringExtra("callback"));
        title = getIntent().getStringExtra("title");
        buttonText = getIntent().getStringExtra("btn_text");
        prefs = getSharedPreferences("permission", MODE_PRIVATE);
        // Read once, before checkPermissions can mark first use done.
        firstUse = isFirstUse();
        if(essential) {
            checkPermissions();
        }else {
            step = 1;
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the dialog path reaches step 3, so this runs on return from settings and judges the
        // permissions as they stand then.
        if(step == 3) {
            if(hasPermissions(permissions)) {
                callback.invoke(new Object[]{0});
            }else {
                callback.invoke(new Object[]{-1});
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving while the dialog is shown is taken as going to the settings page.
        if(step == 2) {
            step = 3;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("Permission", "onRequestPermissionsResult");
        switch (requestCode) {
            // 1 is the only request code this activity sends.
            case 1: {
                if(allGranted(grantResults)) {
                    Log.e("Auth", "授权请求被允许");
                    callback.invoke(new Object[]{0});
                }else {
                    callback.invoke(new Object[]{-1});
                }
                finish();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("Permission", "onDestroy");
        super.onDestroy();
    }

    private void checkPermissions() {
        if(hasPermissions(permissions)) {
            callback.invoke(new Object[]{0});
            finish();
        }else if(shouldShowRationale(permissions)) {
            step = 1;
            ActivityCompat.requestPermissions(this, permissions, 1);
        }else {
            // With no rationale after first use, the system is taken to no longer prompt, so the
            // dialog is shown instead of a request.
            if(!firstUse) {
                step = 2;
                new PermissionDialog(this).show();
            }else {
                firstUse = false;
                markFirstUseDone();
                step = 1;
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish path so the activity closes without animation.
        overridePendingTransition(0, 0);
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every entry
     * is granted; two permissions with one denied sum to -1. An empty array sums to 0 and counts
     * as granted.
     */
    private boolean hasPermissions(String[] permissions) {
        int sum = 0;
        for(int i = 0; i < permissions.length; i++) {
            sum += ContextCompat.checkSelfPermission(this, permissions[i]);
        }
        return sum == PackageManager.PERMISSION_GRANTED;
    }

    private boolean allGranted(int[] grantResults) {
        // Uses the same summing rule over the system's grant results; empty results mean the
        // request was cancelled.
        int sum = 0;
        for(int i = 0; i < grantResults.length; i++) {
            sum += grantResults[i];
        }
        return grantResults.length > 0 && sum == PackageManager.PERMISSION_GRANTED;
    }

    private boolean shouldShowRationale(String[] permissions) {
        boolean shouldShow = false;
        for(int i = 0; i < permissions.length; i++) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                shouldShow = true;
                break;
            }
        }
        return shouldShow;
    }

    /**
     * The key is written only by markFirstUseDone; only its presence is checked, not its value.
     */
    private boolean isFirstUse() {
        return !prefs.contains("firstUse");
    }

    private void markFirstUseDone() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firstUse", false);
        editor.apply();
    }
}
