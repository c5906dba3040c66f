/*
 * Singleton Java front for the native "bugo" library's asset handling. The static block loads the
 * library before any native method can run. init() starts the native side and caches the root path
 * it reports. getRootPath() asks native code again whenever the cached path is null or empty, so
 * callers still get a path if init() never ran.
 */
package com.netease.bugo.sdk.bundle;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

public class AssetsManager {

    static {
        System.loadLibrary("bugo");
    }

    private static volatile AssetsManager instance = new AssetsManager();

    private AssetsManager() {

    }

    public static AssetsManager getInstance() {
        return instance;
    }

    private String rootPath;

    public void init() {
        Log.v("", "assets Thread:" + instance + ",pid=" + Process.myPid());
        nativeInit();
        rootPath = nativeRootPath();
        Log.v("AssetsManager", "root:" + rootPath);
    }

    public String getRootPath() {
        Log.v("", "root:" + rootPath + "assets Thread:" + instance + ",pid=" + Process.myPid());
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = nativeRootPath();
        }
        return rootPath;
    }

    public void checkUpdate() {
        nativeCheckUpdate();
    }

    public void checkSharedFiles() {
        nativeCheckSharedFiles();
    }

    private native void nativeInit();

    private native void nativeCheckUpdate();

    private native String nativeRootPath();

    private native void nativeCheckSharedFiles();
}
