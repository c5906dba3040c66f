// Stand-in for LuaJava over luaj (org.luaj:luaj-jse): makes new Lua states.
package org.keplerproject.luajava;

public final class LuaStateFactory {

    public static LuaState newLuaState() {
        return new LuaState();
    }
}
