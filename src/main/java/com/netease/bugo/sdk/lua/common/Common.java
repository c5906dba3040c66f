/*
 * Gives Lua a set of device and app utilities: timed callbacks, asset checks, error reports,
 * permission checks and requests, clipboard access, process shutdown, and opening the store page
 * or a URL. Synchronous calls return an array whose first element is a status (0 or -101) and
 * whose second is an error message, with a result as the third element where there is one. The
 * Async calls return at once and report later through the Lua callback. The push token and start
 * info come in from Java through the setters, and Lua only reads them back, with an empty value
 * reported as null.
 */
package com.netease.bugo.sdk.lua.common;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.bugo.sdk.AdService;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.ICommon;
import com.netease.bugo.sdk.ui.TransRequestPermissionsActivity;
import com.netease.bugo.sdk.ui.dialog2.Toast2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.keplerproject.luajava.LuaObject;

public class Common implements ICommon {
    private static final String ROOT_FILE_PATH = "bugoData";
    private static final String DEVICE_CONTAINER = "deviceContainer";
    private static final String GAME_CONTAINER = "gameContainer";
    private static final int SIZE = 4096;
    /**
     * Both hold whatever the setters last stored and are null until set.
     */
    private String mPushToken;
    private String mStartInfo;

    @Override
    public Object[] delayAsync(final LuaObject callback, final Object ctx, long delayToMs) {
        // timer emits once after delayToMs, and observeOn moves that emission to the Android main
        // thread, so the Lua function runs there with no arguments while this method has already
        // returned.
        Observable.timer(delayToMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Core.getInstance().callLuaFunction(callback, ctx, null);
                    }
                });
        return new Object[]{0, null};
    }

    @Override
    public Object[] resourceIsExist(String path) {
        try {
            // Opening and closing the asset stream is the whole check; any exception, including
            // one from a null SDK context, is reported as false with status 0.
            BugoSDK.getInstance().getContext().getAssets().open(path).close();
        } catch (Exception e) {
            return new Object[]{0, null, false};
        }
        return new Object[]{0, null, true};
    }

    @Override
    public Object[] reportError(String error) {
        Core.reportOtherError(error);
        return new Object[]{0, null};
    }

    @Override
    public Object[] requestPermissionAsync(final LuaObject callback, final Object ctx, String tip, int permission, boolean exit) {
        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        // Prefers the current activity and falls back to the SDK context, so -101 comes back only
        // when both are null.
        Context context = activity == null ? BugoSDK.getInstance().getContext() : activity;
        if (context != null) {
            String title = null;
            String[] requestPermissions = type2Permissions(permission);
            // Sets the dialog title and accepts only codes 1 to 4. Code 0 maps to four permissions
            // in type2Permissions but lands in default here, so its list is emptied, counts as
            // granted, and the callback gets 0 at once.
            switch (permission) {
                case 1:
                    title = "开启权限";
                    break;
                case 2:
                    title = "开启存储权限";
                    break;
                case 3:
                    title = "开启网络权限";
                    break;
                case 4:
                    title = "开启定位权限";
                    break;
                default:
                    requestPermissions = new String[0];
                    break;
            }
            boolean notGranted = !isAllPermissionsGranted(requestPermissions, context);
            // Either way the Lua callback gets the outcome: the permission activity receives it
            // wrapped in a LuaCallback, while an already granted set calls it immediately with 0.
            if (notGranted) {
                Log.e("Permission", "申请权限 打开Activity" + permission);
                TransRequestPermissionsActivity.start(context, new Core.LuaCallback(ctx, callback), requestPermissions, tip, title, exit);
            } else {
                Log.e("Permission", "申请权限" + permission);
                Core.getInstance().callLuaFunction(callback, ctx, new Object[]{0});
            }
            return new Object[]{0, null};
        } else {
            return new Object[]{-101, "no activity existed"};
        }
    }

    @Override
    public Object[] isPermissionGranted(int permission) {
        // Unlike requestPermissionAsync, code 0 keeps its list here, so all four permissions are
        // checked; an unknown code yields an empty list and reports true.
        String[] requestPermissions = type2Permissions(permission);
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            boolean granted = isAllPermissionsGranted(requestPermissions, context);
            return new Object[]{0, null, granted};
        } else {
            return new Object[]{-101, "no context existed"};
        }
    }

    @Override
    public Object[] copyText(String text) {
        // TextUtils.isEmpty treats null and "" alike, so both return -101 without touching the
        // clipboard.
        if (TextUtils.isEmpty(text)) {
            return new Object[]{-101, "text is empty"};
        } else {
            ClipboardManager clipboard = (ClipboardManager) BugoSDK.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
            return new Object[]{0, null};
        }
    }

    @Override
    public Object[] pasteText() {
        ClipboardManager clipboard = (ClipboardManager) BugoSDK.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        String pasteData = "";
        if (clipData != null) {
            // Only the first clip item is read; coerceToText turns non-text items such as URIs
            // into text, and an empty result is returned as null.
            ClipData.Item item = clipData.getItemAt(0);
            pasteData = item.coerceToText(BugoSDK.getInstance().getContext()).toString();
        }
        if (TextUtils.isEmpty(pasteData)) {
            return new Object[]{0, null, null};
        } else {
            return new Object[]{0, null, pasteData};
        }
    }

    @Override
    public Object[] shutdown() {
        // The bridge is closed first with every exception ignored, and then the activities are
        // finished. System.exit ends the process, so the return below is never reached.
        try {
            AdService service = Core.getInstance().getBridge();
            if (service != null) {
                service.close();
            }
        } catch (Exception e) {

        }
        BugoSDK.getInstance().finishActivities();
        System.exit(0);
        return new Object[]{0, null};
    }

    @Override
    public Object[] getPushToken() {
        if (TextUtils.isEmpty(mPushToken)) {
            return new Object[]{0, null, null};
        } else {
            return new Object[]{0, null, mPushToken};
        }
    }

    @Override
    public Object[] rate(String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Targets the store page of this app's own package. NEW_TASK lets the start work from a
        // non-activity context, and resolveActivity avoids starting an intent that nothing
        // handles, showing a toast instead.
        intent.setData(Uri.parse("market://details?id=" + BugoSDK.getInstance().getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
            BugoSDK.getInstance().getContext().startActivity(intent);
        } else {
            Toast2.makeText(BugoSDK.getInstance().getContext(), "哎呀，您的设备上没有应用市场呢", Toast.LENGTH_SHORT).show(1);
        }
        return new Object[]{};
    }

    @Override
    public Object[] toUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Like rate, it opens only what an installed app handles. Returns an empty array with no
        // status.
        if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
            BugoSDK.getInstance().getContext().startActivity(intent);
        }
        return new Object[]{};
    }

    @Override
    public Object[] getStartInfo() {
        if (TextUtils.isEmpty(mStartInfo)) {
            return new Object[]{0, null, null};
        } else {
            return new Object[]{0, null, mStartInfo};
        }
    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    private boolean isAllPermissionsGranted(String[] requestPermissions, Context context) {
        for (int i = 0; i < requestPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Codes: 0 is phone state, storage and internet; 1 is phone state; 2 is storage read and
     * write; 3 is internet; 4 is coarse and fine location; any other code gives an empty array.
     */
    private String[] type2Permissions(int permission) {
        String[] requestPermissions;
        switch (permission) {
            case 0:
                requestPermissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET
                };
                break;
            case 1:
                requestPermissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                };
                break;
            case 2:
                requestPermissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                break;
            case 4:
                requestPermissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                break;
            case 3:
                requestPermissions = new String[]{
                        Manifest.permission.INTERNET
                };
                break;
            default:
                requestPermissions = new String[0];
                break;
        }
        return requestPermissions;
    }

    public void setPushToken(String token) {
        mPushToken = token;
    }

    public void setStartInfo(String info) {
        mStartInfo = info;
    }
}
