/*
 * Account calls that Lua scripts make into Java, for shared users, WeChat, mini program, QQ, URS
 * phone, channel and carrier login. Every method returns an Object[] of results to Lua. The Async
 * methods take a Lua callback and a context object before their own arguments.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 账号服务接口
 */
public interface IAccount {
    Object[] sharedUsers();

    Object[] saveSharedUsers(String userList);

    Object[] wxLoginAsync(LuaObject callback, Object ctx);

    Object[] miniLoginAsync(LuaObject callback, Object ctx, String info);

    Object[] requestVerifyCodeAsync(LuaObject callback, Object ctx, String phone);

    Object[] ursLoginPhoneAsync(LuaObject callback, Object ctx, String phone, String verifyCode);

    Object[] wxAvailable();

    Object[] qqAvailable();

    Object[] qqLoginAsync(LuaObject callback, Object ctx);

    Object[] miniAvailable();

    Object[] channelLoginAsync(LuaObject callback, Object ctx, int type);

    Object[] channelLogoutAsync(LuaObject callback, Object ctx);

    Object[] isChannelLogined();

    Object[] opGetCarrier();

    Object[] isSupportOnePass();

    Object[] opGetMobileNumberAsync(LuaObject callback, Object ctx);

    Object[] opGetTicketAsync(LuaObject callback, Object ctx);

    Object[] opTicketLoginAsync(LuaObject callback, Object ctx, String ticket);
}
