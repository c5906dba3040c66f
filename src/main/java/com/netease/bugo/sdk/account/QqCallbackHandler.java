/*
 * Routes QQ login results back to the Lua callback that asked for them. register stores the
 * callback and context under a uuid and records that uuid as currentKey. The authorizer reports
 * through onSuccess, onFailure or onCancel with the uuid in params[0]; when it is null, the last
 * registered uuid is used. Each report removes its entry and calls Lua with a status, a message
 * and a payload.
 */
package com.netease.bugo.sdk.account;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.login.AuthCallback;

import java.util.HashMap;
import java.util.Map;

import org.keplerproject.luajava.LuaObject;

public class QqCallbackHandler implements AuthCallback {
    private Map<String, LuaObject> callbacks = new HashMap<>();
    private Map<String, Object> contexts = new HashMap<>();
    private String currentKey;

    @Override
    public void onSuccess(Object[] params) {
        // Example: after register("A") and register("B"), a report with a null key is delivered to
        // B.
        String uuid = (String) (params[0] == null ? currentKey: params[0]);
        if (uuid == null) {
            return;
        }

        LuaObject callback = callbacks.get(uuid);
        Object context = contexts.get(uuid);
        Object param = params[1];

        // The entry is removed before the call, so a second report for the same uuid finds a null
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
        // Failure expects params laid out as [uuid, errCode, errMsg].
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

        // A cancel passes only the authorizer's code, with no message and no payload.
        Core.getInstance().callLuaFunction(callback, context,
                new Object[]{errCode, null, null});
    }

    public void register(String uuid, LuaObject callback, Object context) {
        currentKey = uuid;
        callbacks.put(uuid, callback);
        contexts.put(uuid, context);
    }
}
