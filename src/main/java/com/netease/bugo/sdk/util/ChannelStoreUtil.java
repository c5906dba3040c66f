package com.netease.bugo.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the game's page in the app store of the device. Each returns false when no store takes
 * the page, so the caller can download the update itself.
 */
public class ChannelStoreUtil {

    public static boolean openAppStore(Context context, String appId, String packageName, boolean bbk) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a non-activity context, such as the application, start the store.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static boolean openReadboyStore(Context context, String appId, String packageName) {
        return openAppStore(context, appId, packageName, false);
    }

    public static boolean openYouxuepaiStore(Context context, String appId, String packageName) {
        return openAppStore(context, appId, packageName, false);
    }
}
