/*
 * Resolves on-disk locations: the shared device folder, created on demand, and file Uris under the
 * AssetsManager root.
 */
package com.netease.bugo.sdk.util;

import android.net.Uri;
import android.os.Environment;

import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;

public class FileUtils {
    private static final String DEVICE_ROOT = "bugoData/deviceContainer";

    /**
     * A folder on shared storage, so every game on the device sees the same files; the app's own
     * files folder when shared storage cannot be written.
     */
    public static String getDeviceWritableRootPath() {
        File root = new File(Environment.getExternalStorageDirectory(), DEVICE_ROOT);
        // isDirectory is checked first, so an existing folder skips mkdirs, which returns false
        // when it created nothing.
        if (!root.isDirectory() && !root.mkdirs()) {
            root = new File(BugoSDK.getInstance().getContext().getFilesDir(), DEVICE_ROOT);
            root.mkdirs();
        }
        return root.getPath();
    }

    /**
     * The image of that name in the SDK's resource folder.
     */
    public static Uri getImageUri(String name) {
        return Uri.fromFile(new File(AssetsManager.getInstance().getRootPath(), name));
    }
}
