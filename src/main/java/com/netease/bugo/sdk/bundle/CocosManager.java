/*
 * Same singleton pattern as AssetsManager, over the same native "bugo" library, for the Cocos
 * content. init() must run native setup before the root path is cached, and getRootPath() falls
 * back to a native query while the cache is null or empty. The two version getters return the
 * installed source and resource version codes, which Cocos.getVersion() joins into one version
 * string.
 */
package com.netease.bugo.sdk.bundle;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

public class CocosManager {

    static {
        System.loadLibrary("bugo");
    }

    private static volatile CocosManager instance = new CocosManager();

    private CocosManager() {

    }

    public static CocosManager getInstance() {
        return instance;
    }

    private String rootPath;

    public void init() {
        Log.v("", "assets Thread:" + instance + ",pid=" + Process.myPid());
        nativeInit();
        rootPath = nativeRootPath();
        Log.v("CocosManager", "root:" + rootPath);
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

    /**
     * Read from native code on each call; unlike the root path, the version codes are not cached.
     */
    public int getSrcVersionCode() {
        return nativeGetInstalledSrcVersionCode();
    }

    public int getResVersionCode() {
        return nativeGetInstalledResVersionCode();
    }

    public void checkSharedFiles() {
        nativeCheckSharedFiles();
    }

    private native void nativeInit();

    private native void nativeCheckUpdate();

    private native int nativeGetInstalledSrcVersionCode();

    private native int nativeGetInstalledResVersionCode();

    private native String nativeRootPath();

    private native void nativeCheckSharedFiles();
}
