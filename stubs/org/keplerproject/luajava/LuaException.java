// Stand-in for LuaJava over luaj (org.luaj:luaj-jse): the error a Lua call raises on the Java side.
package org.keplerproject.luajava;

/**
 * Declares no constructor taking a message, so getMessage() is always null and the LuaError made
 * from it in LuaState.pushJavaFunction carries no text; LuaJava's LuaException takes a message
 * string.
 */
public class LuaException extends Exception {
}
