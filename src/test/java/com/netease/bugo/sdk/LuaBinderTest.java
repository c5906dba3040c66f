/*
 * Tests how LuaBinder exposes a Java interface to Lua as a table of functions, and how
 * LuaMapConverter moves maps and globals between Java and Lua, all on a bare LuaState with no
 * Core. run compiles a chunk, wraps the function left on the stack as a LuaObject and calls it
 * through LuaMapConverter.call, returning the Lua results as a Java array.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.bugo.sdk.util.LuaMapConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/** The rules under Core's Lua calls, on a bare state. */
public class LuaBinderTest {

    /**
     * One method covers each argument conversion: a Lua function and a table each arrive as
     * LuaObject, numbers become String, int, long and float, and nil becomes a boolean.
     */
    interface Probe {
        Object[] f(LuaObject fn, Object any, String s, int i, long l, float x, boolean b);
    }

    private final LuaState L = LuaStateFactory.newLuaState();

    {
        L.openLibs();
    }

    private Object[] run(String code) {
        // A status of 0 means the chunk compiled and its function sits on top of the stack.
        assertEquals(0, L.LloadBuffer(code.getBytes(), "t"));
        LuaObject chunk = (LuaObject) L.toJavaObject(-1);
        // Popped after wrapping so the shared state's stack stays balanced from one run to the
        // next.
        L.pop(1);
        return LuaMapConverter.call(chunk, new Object[0]);
    }

    @Test
    public void bindConvertsArgumentsAndPushesEachResult() {
        Object[][] got = new Object[1][];
        LuaBinder.bind(L, "P", Probe.class, (Probe) (fn, any, s, i, l, x, b) -> {
            got[0] = new Object[]{fn, any, s, i, l, x, b};
            return new Object[]{fn, null, any};
        });
        Object[] r = run("local fn, t = function() end, {}\n"
                + "local r = table.pack(P.f(fn, t, 12, 3, 2^40, 0.5, nil))\n"
                + "return r[1] == fn, r[2], r[3] == t, r.n");
        // table.pack keeps the nil second result, so n is 3, and the function and the table come
        // back as the same Lua values.
        assertArrayEquals(new Object[]{true, null, true, 3.0}, r);
        assertTrue(got[0][0] instanceof LuaObject && got[0][1] instanceof LuaObject);
        // The number 12 arrives as the String "12", 2^40 fits a long exactly as 1L << 40, and nil
        // becomes false for the boolean parameter.
        assertEquals(Arrays.asList("12", 3, 1L << 40, 0.5f, false), Arrays.asList(got[0]).subList(2, 7));
    }

    @Test
    public void mapsBecomeTablesAndTablesComeBackAsThemselves() {
        Map<String, Object> map = new HashMap<>();
        map.put("s", "x");
        map.put("n", 2);
        map.put("b", true);
        map.put("m", Collections.singletonMap("k", "v"));
        LuaMapConverter.setGlobal(L, "t", LuaMapConverter.convert(L, map));
        LuaMapConverter.setGlobal(L, "u", LuaMapConverter.getGlobal(L, "t"));
        // A value that is not a map comes back unchanged.
        assertSame("plain", LuaMapConverter.convert(L, "plain"));
        // rawequal shows that getGlobal and setGlobal pass the same table through. The nested map
        // has become a nested table, and the int 2 reads back as the Double 2.0.
        assertArrayEquals(new Object[]{"x", 2.0, true, "v", true}, run("return t.s, t.n, t.b, t.m.k, rawequal(t, u)"));
    }
}
