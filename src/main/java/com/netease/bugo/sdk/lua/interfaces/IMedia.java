/*
 * Lets Lua play a sound under an id, with a path and mode, and stop it later by that id.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 音效服务接口
 */
public interface IMedia {
    Object[] playSoundAsync(LuaObject callback, Object obj, String id, String path, int mode);

    Object[] stopSound(String id);
}
