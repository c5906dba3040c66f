// Stand-in for the Cocos2d-x engine's Lua-Java bridge: calls go to the engine's luaj state in
// Cocos2dxHelper; a call answers what the Lua function returns as a number, -1 when there is no
// such function.
package org.cocos2dx.lib;

import org.luaj.vm2.LuaValue;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    static final List<LuaValue> functions = new ArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return call(luaFunctionId < functions.size() ? functions.get(luaFunctionId) : LuaValue.NIL, value);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return call(Cocos2dxHelper.getLua().get(luaFunctionName), value);
    }

    private static int call(LuaValue function, String value) {
        if (!function.isfunction()) {
            return -1;
        }
        return function.call(LuaValue.valueOf(value)).optint(0);
    }
}
