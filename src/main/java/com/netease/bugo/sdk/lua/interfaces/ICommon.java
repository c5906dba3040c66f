/*
 * General services exposed to Lua, each returning an Object[] of results. The Async method takes a
 * Lua callback and a context object before its own arguments; the rest take plain values.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 通用服务接口
 */
public interface ICommon {
    Object[] delayAsync(LuaObject callback, Object ctx, long delayToMs);

    Object[] resourceIsExist(String path);

    Object[] reportError(String error);

    Object[] requestPermissionAsync(LuaObject callback, Object ctx, String tip, int permission, boolean exit);

    Object[] isPermissionGranted(int permission);

    Object[] copyText(String text);

    Object[] pasteText();

    Object[] shutdown();

    Object[] getPushToken();

    Object[] rate(String appId);

    Object[] toUrl(String url);

    Object[] getStartInfo();
}
