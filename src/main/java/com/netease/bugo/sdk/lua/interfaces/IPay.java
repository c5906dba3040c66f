/*
 * Payment calls from Lua: Alipay with a pay info string, and channel payment or order lookup with
 * an element string. Each takes a Lua callback and context first.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 支付服务接口
 */
public interface IPay {
    Object[] AliPayAsync(LuaObject callback, Object ctx, String payInfo);

    Object[] channelPayAsync(LuaObject callback, Object ctx, String element);

    Object[] channelFindOrderAsync(LuaObject callback, Object ctx, String element);
}
