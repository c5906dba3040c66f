/*
 * Calls into the game's Lua side that report login results, pass an auth code, and forward named
 * JSON callbacks or numbered events.
 */
package com.netease.bugo.sdk.lua.interfaces;

/**
 * 游戏侧回调接口
 */
public interface IGame {
    Object[] authComplete(String code);

    Object[] commonCallback(String callbackName, String json);

    Object[] loginCancel();

    Object[] loginFail(int errorCode, String message);

    Object[] loginSuccess(String message);

    Object[] sendEvent(int action, String param);
}
