package com.netease.bugo.sdk.lua.common;

import com.netease.bugo.sdk.lua.interfaces.ICommonAndroid;

/**
 * Lua 的 Common1 模块（Android 专有），这一版没有接口方法
 */
public class CommonAndroid implements ICommonAndroid {
}
