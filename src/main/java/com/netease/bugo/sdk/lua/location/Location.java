package com.netease.bugo.sdk.lua.location;

import com.netease.bugo.sdk.lua.interfaces.ILocation;

/**
 * Lua 的 Location 模块，这一版没有接口方法
 */
public class Location implements ILocation {
}
