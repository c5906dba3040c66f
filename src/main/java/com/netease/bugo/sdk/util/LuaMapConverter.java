/*
 * Moves values across a luajava LuaState stack, and every method leaves the stack at the height it
 * found. Maps are pushed as tables through toLuaTable, and call runs a lua function under the
 * global error_handler.
 */
package com.netease.bugo.sdk.util;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

import java.util.Map;

/**
 * Java 与 lua 之间的取值、设值和调用
 */
public class LuaMapConverter {

    public static void setGlobal(LuaState L, String name, Object value) {
        L.pushObjectValue(value);
        L.setGlobal(name);
    }

    public static Object getGlobal(LuaState L, String name) {
        L.getGlobal(name);
        Object value = L.toJavaObject(-1);
        L.pop(1);
        return value;
    }

    /**
     * Calls the function with the global error_handler as message handler and returns its results.
     * A lua error is thrown as ScriptError holding the handler's text.
     */
    public static Object[] call(LuaObject function, Object[] args) {
        LuaState L = function.getLuaState();
        int base = L.getTop();
        // From base up, the stack holds the handler at base+1, the function at base+2, then the
        // arguments. pcall takes the handler by that absolute index.
        L.getGlobal("error_handler");
        function.push();
        for (Object arg : args) {
            L.pushObjectValue(arg);
        }
        if (L.pcall(args.length, LuaState.LUA_MULTRET, base + 1) != 0) {
            // On failure the top of the stack holds what error_handler returned.
            String log = L.toString(-1);
            L.setTop(base);
            throw new ErrorUtil.ScriptError(log);
        }
        // pcall leaves the results where the function sat. For example, with base 3 and two
        // results, top is 6, length is 6-3-1 = 2, and the results are read from 5 and 6.
        Object[] results = new Object[L.getTop() - base - 1];
        for (int i = 0; i < results.length; i++) {
            results[i] = L.toJavaObject(base + 2 + i);
        }
        L.setTop(base);
        return results;
    }

    /**
     * A Java map as a lua table; nested maps become tables too.
     */
    public static LuaObject toLuaTable(LuaState L, Map<String, ?> map) {
        L.newTable();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            L.pushObjectValue(convert(L, entry.getValue()));
            // setField(-2) sets the key in the table beneath the value and pops the value, so the
            // table is back on top for the next entry.
            L.setField(-2, entry.getKey());
        }
        LuaObject table = (LuaObject) L.toJavaObject(-1);
        L.pop(1);
        return table;
    }

    /**
     * A map becomes a lua table, any other value stays as it is.
     */
    public static Object convert(LuaState L, Object value) {
        if (value instanceof Map) {
            return toLuaTable(L, (Map<String, ?>) value);
        }
        return value;
    }
}
