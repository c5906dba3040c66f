/*
 * enableAsync takes a Lua callback and context; disable takes nothing.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 重力感应服务接口
 */
public interface IGravity {
    Object[] enableAsync(LuaObject callback, Object context);

    Object[] disable();
}
