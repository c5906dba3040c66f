// Stand-in for LuaJava over luaj (org.luaj:luaj-jse): a Java function callable from Lua. As in
// LuaJava, execute() sees the function itself at stack index 1 and the Lua arguments from 2, and
// returns how many values it left on top of the stack as results.
package org.keplerproject.luajava;

public abstract class JavaFunction {

    protected LuaState L;

    public JavaFunction(LuaState L) {
        this.L = L;
    }

    public abstract int execute() throws LuaException;

    /**
     * Sets this function as the global {@code name}.
     */
    public void register(String name) throws LuaException {
        L.pushJavaFunction(this);
        L.setGlobal(name);
    }
}
