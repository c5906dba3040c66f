// Stand-in for LuaJava over luaj (org.luaj:luaj-jse): a reference from Java to a Lua value
// (function, table, ...) of one state.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public class LuaObject {

    private final LuaState L;
    final LuaValue value;

    LuaObject(LuaState L, LuaValue value) {
        this.L = L;
        this.value = value;
    }

    public LuaState getLuaState() {
        return L;
    }

    /**
     * Pushes the referenced value onto the stack of its state.
     */
    public void push() {
        L.push(value);
    }
}
