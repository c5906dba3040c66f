// Stand-in for the Cocos2d-x engine's helper: it keeps the search paths and the engine's Lua state,
// a luaj one that runs the first main.lua found in the search paths when it is first used.
package org.cocos2dx.lib;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Cocos2dxHelper {
    private static final List<String> searchPaths = new ArrayList<>();
    private static Globals lua;

    static void init() {
        searchPaths.clear();
        lua = null;
        Cocos2dxLuaJavaBridge.functions.clear();
    }

    public static void addSearchPath(String path) {
        if (!searchPaths.contains(path)) {
            searchPaths.add(path);
        }
    }

    static synchronized Globals getLua() {
        if (lua == null) {
            lua = JsePlatform.standardGlobals();
            // retainLuaFunction(f) gives the id that Java calls f by
            lua.set("retainLuaFunction", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue function) {
                    Cocos2dxLuaJavaBridge.functions.add(function);
                    return LuaValue.valueOf(Cocos2dxLuaJavaBridge.functions.size() - 1);
                }
            });
            for (String path : searchPaths) {
                File main = new File(path, "main.lua");
                if (main.isFile()) {
                    lua.loadfile(main.getPath()).call();
                    break;
                }
            }
        }
        return lua;
    }
}
