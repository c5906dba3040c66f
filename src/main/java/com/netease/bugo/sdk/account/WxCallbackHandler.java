/*
 * Routes WeChat and mini-program login results to the Lua callback that asked for them, since both
 * authorizers share one instance. register keeps the callback and context under a uuid and
 * remembers that uuid as currentKey. Each report takes params[0] as the uuid, or currentKey when
 * it is null, which is the path mini-program logins rely on because their uuid never reaches the
 * authorizer. The matching entry is removed before Lua is called.
 */
package com.netease.bugo.sdk.account;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.login.AuthCallback;

import java.util.HashMap;
import java.util.Map;

import org.keplerproject.luajava.LuaObject;

public class WxCallbackHandler implements AuthCallback {
    private Map<String, LuaObject> callbacks = new HashMap<>();
    private Map<String, Object> contexts = new HashMap<>();
    private String currentKey;

    @Override
    public void onSuccess(Object[] params) {
        // Example: if a WeChat login registers X and then a mini-program login registers Y, a
        // result with a null key goes to Y.
        String uuid = (String) (params[0] == null ? currentKey: params[0]);
        if (uuid == null) {
            return;
        }

        LuaObject callback = callbacks.get(uuid);
        Object context = contexts.get(uuid);
        Object param = params[1];

        // Removing the entry first makes a repeated report for the same uuid reach Lua with a null
        // callback.
        callbacks.remove(uuid);
        contexts.remove(uuid);

        Core.getInstance().callLuaFunction(callback, context,
                new Object[]{0, null, param});
    }

    @Override
    public void onFailure(Object[] params) {
        String uuid = (String) (params[0] == null ? currentKey: params[0]);
        if (uuid == null) {
            return;
        }

        LuaObject callback = callbacks.get(uuid);
        Object context = contexts.get(uuid);
        // Failure params are read as [uuid, errCode, errMsg], and Lua gets (errCode, errMsg,
        // null).
        Object errCode = params[1];
        Object errMsg = params[2];

        callbacks.remove(uuid);
        contexts.remove(uuid);

        Core.getInstance().callLuaFunction(callback, context,
                new Object[]{errCode, errMsg, null});
    }

    @Override
    public void onCancel(Object[] params) {
        String uuid = (String) (params[0] == null ? currentKey: params[0]);
        if (uuid == null) {
            return;
        }

        LuaObject callback = callbacks.get(uuid);
        Object context = contexts.get(uuid);
        Object errCode = params[1];

        callbacks.remove(uuid);
        contexts.remove(uuid);

        // Cancel forwards only the code, with no message and no payload.
        Core.getInstance().callLuaFunction(callback, context,
                new Object[]{errCode, null, null});
    }

    public void register(String uuid, LuaObject callback, Object context) {
        currentKey = uuid;
        callbacks.put(uuid, callback);
        contexts.put(uuid, context);
    }
}
