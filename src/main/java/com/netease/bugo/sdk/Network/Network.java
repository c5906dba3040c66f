package com.netease.bugo.sdk.Network;

import com.netease.bugo.sdk.lua.interfaces.INetwork;

/**
 * Lua 的 Network 模块，这一版没有接口方法
 */
public class Network implements INetwork {
}
