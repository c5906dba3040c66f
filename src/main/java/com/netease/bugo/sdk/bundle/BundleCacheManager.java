/*
 * Shared in-memory map from script path to script bytes, emptied through reset by
 * BundleManager.checkUpdate.
 */
package com.netease.bugo.sdk.bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 脚本内容缓存，键为脚本路径（如 ui/login）
 */
public class BundleCacheManager {

    private static volatile BundleCacheManager instance = new BundleCacheManager();

    /**
     * get returns null both for an absent path and for one mapped to null; contains tells the two
     * apart.
     */
    private Map<String, byte[]> scripts = new HashMap<>();

    private BundleCacheManager() {

    }

    public static BundleCacheManager getInstance() {
        return instance;
    }

    public void reset() {
        scripts.clear();
    }

    public boolean contains(String path) {
        return scripts.containsKey(path);
    }

    public byte[] get(String path) {
        return scripts.get(path);
    }
}
