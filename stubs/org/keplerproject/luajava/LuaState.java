// Stand-in for LuaJava over luaj (org.luaj:luaj-jse 3.0.1, pure Java Lua 5.2): the LuaJava calls
// this project makes, with LuaJava's stack conventions emulated on a list of luaj values. Each
// JavaFunction call gets its own stack, holding the function at index 1 and its arguments from 2.
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.DebugLib;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class LuaState {

    public static final int LUA_MULTRET = -1;
    private static final int LUA_ERRRUN = 2;
    private static final int LUA_ERRSYNTAX = 3;

    private final Globals globals = new Globals();
    private List<LuaValue> stack = new ArrayList<>();
    private boolean closed;

    LuaState() {
        LoadState.install(globals);
        LuaC.install(globals);
    }

    public void openLibs() {
        globals.load(new JseBaseLib());
        globals.load(new PackageLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new CoroutineLib());
        globals.load(new JseMathLib());
        globals.load(new JseIoLib());
        globals.load(new JseOsLib());
        globals.load(new DebugLib());
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Only flags the state and empties its stack: the luaj globals stay loaded and later calls
        // still run, unlike lua_close in LuaJava, which frees the state.
        closed = true;
        stack.clear();
    }

    /**
     * Compiles a chunk and pushes it; on failure pushes the error message and returns non-zero.
     */
    public int LloadBuffer(byte[] buff, String name) {
        try {
            push(globals.load(new ByteArrayInputStream(buff), name, "bt", globals));
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(e.getMessage()));
            return LUA_ERRSYNTAX;
        }
    }

    /**
     * Calls the function below the nargs arguments on top, with the message handler at errFunc
     * (0 for none). Leaves the results, or the handled error message, in their place.
     */
    public int pcall(int nargs, int nresults, int errFunc) {
        final LuaValue handler = errFunc == 0 ? null : value(errFunc);
        final boolean[] handled = {false};
        int base = stack.size() - nargs - 1;
        LuaValue function = stack.get(base);
        Varargs args = LuaValue.varargsOf(stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]));
        setTop(base);
        LuaThread thread = globals.running;
        LuaValue previous = thread.errorfunc;
        thread.errorfunc = handler == null ? null : new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue msg) {
                handled[0] = true;
                return handler.call(msg);
            }
        };
        try {
            Varargs results = function.invoke(args);
            int n = nresults == LUA_MULTRET ? results.narg() : nresults;
            for (int i = 1; i <= n; i++) {
                push(results.arg(i));
            }
            return 0;
        } catch (RuntimeException e) {
            // luaj runs the handler only for errors raised in a Lua function's frame; one raised
            // elsewhere (e.g. in a tail-called Java function) gets it here
            LuaValue msg = e instanceof LuaError ? ((LuaError) e).getMessageObject() : LuaValue.valueOf(e.toString());
            push(handled[0] || handler == null ? msg : handler.call(msg));
            return LUA_ERRRUN;
        } finally {
            thread.errorfunc = previous;
        }
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void setGlobal(String name) {
        globals.set(name, value(-1));
        pop(1);
    }

    public void getField(int idx, String k) {
        push(value(idx).get(k));
    }

    public void setField(int idx, String k) {
        value(idx).set(k, value(-1));
        pop(1);
    }

    public void rawSetI(int idx, int n) {
        value(idx).rawset(n, value(-1));
        pop(1);
    }

    public int rawLen(int idx) {
        return value(idx).rawlen();
    }

    public void newTable() {
        push(new LuaTable());
    }

    public void pushString(String s) {
        push(LuaValue.valueOf(s));
    }

    public void pushJavaFunction(final JavaFunction function) throws LuaException {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<>();
                stack.add(this);
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                try {
                    int n = function.execute();
                    return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[0]));
                } catch (LuaException e) {
                    throw new LuaError(e.getMessage());
                } finally {
                    stack = caller;
                }
            }
        });
    }

    /**
     * Pushes a Java value as LuaJava does: null as nil, booleans, numbers and strings as their Lua
     * kind, a LuaObject as the value it refers to, anything else as userdata.
     */
    public void pushObjectValue(Object obj) {
        if (obj == null) {
            push(LuaValue.NIL);
        } else if (obj instanceof Boolean) {
            push(LuaValue.valueOf((Boolean) obj));
        } else if (obj instanceof Number) {
            push(LuaValue.valueOf(((Number) obj).doubleValue()));
        } else if (obj instanceof String) {
            pushString((String) obj);
        } else if (obj instanceof LuaObject) {
            push(((LuaObject) obj).value);
        } else {
            push(LuaValue.userdataOf(obj));
        }
    }

    public int getTop() {
        return stack.size();
    }

    public void setTop(int idx) {
        int size = idx < 0 ? stack.size() + idx + 1 : idx;
        while (stack.size() > size) {
            stack.remove(stack.size() - 1);
        }
        while (stack.size() < size) {
            stack.add(LuaValue.NIL);
        }
    }

    public void pop(int n) {
        setTop(-n - 1);
    }

    public int type(int idx) {
        return value(idx).type();
    }

    public String typeName(int type) {
        // A type of -1 (Lua's LUA_TNONE) throws an index exception here, where lua_typename gives
        // "no value".
        return LuaValue.TYPE_NAMES[type];
    }

    /**
     * The string or number at idx as text, else null.
     */
    public String toString(int idx) {
        LuaValue v = value(idx);
        // Leaves a number on the stack as a number, unlike Lua's lua_tolstring, which converts
        // that stack slot to a string in place.
        return v.isstring() ? v.tojstring() : null;
    }

    public boolean toBoolean(int idx) {
        return value(idx).toboolean();
    }

    public double toNumber(int idx) {
        return value(idx).todouble();
    }

    /**
     * nil as null, booleans, numbers (Double) and strings as Java values, userdata as the object
     * it holds, functions and tables as LuaObject.
     */
    public Object toJavaObject(int idx) {
        LuaValue v = value(idx);
        switch (v.type()) {
            case LuaValue.TNIL:
                return null;
            case LuaValue.TBOOLEAN:
                return v.toboolean();
            case LuaValue.TNUMBER:
                return v.todouble();
            case LuaValue.TSTRING:
                return v.tojstring();
            case LuaValue.TUSERDATA:
                return v.touserdata();
            default:
                return new LuaObject(this, v);
        }
    }

    void push(LuaValue v) {
        stack.add(v);
    }

    private LuaValue value(int idx) {
        int i = idx < 0 ? stack.size() + idx : idx - 1;
        // An index outside the stack reads as nil here, so type() gives nil's type, where Lua's
        // lua_type gives LUA_TNONE (-1).
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }
}
