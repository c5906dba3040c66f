package com.netease.bugo.sdk.lua.interfaces;

/**
 * 分享服务接口
 */
public interface IShare {
}
