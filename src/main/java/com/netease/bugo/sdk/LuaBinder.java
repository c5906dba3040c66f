/*
 * Exposes a Java object to lua through reflection. bind builds a table with one function per
 * public method of iface. Each function converts its lua arguments with toJava, calls the method
 * on impl and pushes the returned array back. Every bound method must return Object[] or null,
 * since the result is cast to Object[].
 */
package com.netease.bugo.sdk;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 把一个 Java 模块暴露给 lua：全局表 name 里每个接口方法一个函数，lua 以 Module.fn(args) 调用，
 * 返回的 Object[] 作为 lua 的多个返回值（null 为 nil）。
 */
public class LuaBinder {

    /**
     * Leaves the stack as it found it: the new table sits at -1 while each function is pushed,
     * setField(-2, name) moves the function into it, and setGlobal pops the table. Methods with
     * the same name share one field, so the later one from getMethods replaces the earlier.
     */
    public static void bind(LuaState L, String name, Class iface, final Object impl) {
        L.newTable();
        for (final Method method : iface.getMethods()) {
            try {
                L.pushJavaFunction(new JavaFunction(L) {
                    @Override
                    public int execute() throws LuaException {
                        // index 1 is the function itself, the lua arguments start at 2
                        Class<?>[] types = method.getParameterTypes();
                        Object[] args = new Object[types.length];
                        for (int i = 0; i < types.length; i++) {
                            args[i] = toJava(L, i + 2, types[i]);
                        }
                        Object[] results;
                        try {
                            results = (Object[]) method.invoke(impl, args);
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflection wrapper, so the lua error carries the
                            // method's own exception.
                            throw new RuntimeException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                        // Returning zero gives lua no return values.
                        if (results == null) {
                            return 0;
                        }
                        for (Object result : results) {
                            L.pushObjectValue(result);
                        }
                        return results.length;
                    }
                });
            } catch (LuaException e) {
                throw new IllegalStateException(e);
            }
            L.setField(-2, method.getName());
        }
        L.setGlobal(name);
    }

    /**
     * LuaObject (a function or table) and Object parameters take the value as LuaJava gives it.
     */
    private static Object toJava(LuaState L, int idx, Class<?> type) {
        if (type == String.class) {
            return L.toString(idx);
        } else if (type == int.class) {
            // The casts truncate toward zero, so a lua 2.9 becomes 2 and -2.9 becomes -2.
            return (int) L.toNumber(idx);
        } else if (type == long.class) {
            return (long) L.toNumber(idx);
        } else if (type == float.class) {
            return (float) L.toNumber(idx);
        } else if (type == boolean.class) {
            return L.toBoolean(idx);
        }
        return L.toJavaObject(idx);
    }
}
