/*
 * Lets Lua load an ad by id and show one, with a Lua callback and context for the show.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 广告服务接口
 */
public interface ILuaAd {
    Object[] loadAd(String id);

    Object[] showAdAsync(LuaObject callback, Object context, String adID);
}
