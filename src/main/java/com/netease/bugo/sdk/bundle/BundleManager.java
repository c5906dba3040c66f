/*
 * Resolves the bundle directory under the app's files directory and, on checkUpdate, empties the
 * shared script cache.
 */
package com.netease.bugo.sdk.bundle;

import com.netease.bugo.sdk.Core;

import java.io.File;

/**
 * 下载的脚本包所在目录；其中的脚本优先于 assets 下 lua/ 里的同名脚本
 */
public class BundleManager {

    private static volatile BundleManager instance = new BundleManager();

    private BundleManager() {

    }

    public static BundleManager getInstance() {
        return instance;
    }

    public File getBundleDir() {
        // Needs Core to hold a config with an app context; mkdirs leaves an existing directory
        // alone, so every call returns the same path.
        File dir = new File(Core.getInstance().getConfig().getAppContext().getFilesDir(), "bundle");
        dir.mkdirs();
        return dir;
    }

    /**
     * 这一版没有下载源：只丢掉缓存的脚本内容，之后的 require 重新读取目录里的脚本
     */
    public void checkUpdate() {
        BundleCacheManager.getInstance().reset();
    }
}
