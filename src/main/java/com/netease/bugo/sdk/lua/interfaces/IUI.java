package com.netease.bugo.sdk.lua.interfaces;

/**
 * 页面服务接口
 */
public interface IUI {
}
