package com.netease.bugo.sdk.lua.interfaces;

/**
 * Android 专有的通用服务接口
 */
public interface ICommonAndroid {
}
