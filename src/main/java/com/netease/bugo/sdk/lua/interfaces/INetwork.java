package com.netease.bugo.sdk.lua.interfaces;

/**
 * 网络服务接口
 */
public interface INetwork {
}
