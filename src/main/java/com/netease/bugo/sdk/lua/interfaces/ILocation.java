package com.netease.bugo.sdk.lua.interfaces;

/**
 * 定位服务接口
 */
public interface ILocation {
}
