/*
 * Lets Lua show a named scene or send a named event, each with an extra string.
 */
package com.netease.bugo.sdk.lua.interfaces;

/**
 * cocos 场景服务接口
 */
public interface ICocos {
    Object[] showScene(String sceneName, String extra);

    Object[] sendEvent(String eventName, String extra);
}
