/*
 * Static methods called from Lua through the Cocos Java bridge to reach the SDK. callSdkLua
 * forwards an event to Core's message path with the activity's view id as the first parameter.
 * callSdkNative looks a module up by name and invokes one of its methods by reflection. Both hop
 * onto the current CocosActivity's UI thread, so that activity must exist at call time, and both
 * decode their arguments with parseSigs.
 */
package com.netease.bugo.sdk.cocos;

import android.util.Log;

import com.netease.bugo.sdk.Core;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class CocosBridge {

    private static final String TAG = "CocosBridge";

    public static void cocos2sdk() {
        Core.getInstance();
    }

    public static void callSdkLua(final String event, final String args, final String sigs) {
        CocosActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Object> params = new ArrayList<>();
                params.add(CocosActivity.getInstance().getVid());
                // Passing null for the class list makes parseSigs collect only values, since
                // sendMsg takes no parameter types.
                parseSigs(args, sigs, params, null);
                Core.getInstance().sendMsg(event, params.toArray());
            }
        });
    }

    public static void callSdkLuaAsync(int callback, String extra) {
        Log.d(TAG, "callSdkLuaAsync: " + extra + ", callback: " + callback);
        // Answers the Lua callback handle at once with a fixed string; extra is only logged.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "data from java");
    }

    public static void callSdkNative(final String module, final String method, final String args, final String sigs) {
        Log.d(TAG, "callSdkNative, module: " + module + ", method: " + method +
                                ", args: " + args + "" + sigs);
        CocosActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Object instance = getModule(module);
                // An unknown module name ends here with only a log entry, and the caller gets no
                // error back.
                if (instance == null) {
                    Log.d(TAG, "callSdkNative, cannot find module: " + module);
                    return;
                }
                List<Object> params = new ArrayList<>();
                List<Class> typeClasses = new ArrayList<>();
                // The class list must line up one to one with params, because reflection picks the
                // method overload by these parameter types.
                parseSigs(args, sigs, params, typeClasses);
                Log.d(TAG, "callSdkNative, transformed: instance: " + instance +
                        ", class[]: " + typeClasses + ", params: " + params);
                Cocos2dxReflectionHelper.invokeInstanceMethod(instance, method,
                        typeClasses.toArray(new Class[0]), params.toArray());
            }
        });
    }

    // Converts "::"-separated arguments to values (and parameter classes) according to their signatures.
    private static void parseSigs(String args, String sigs, List<Object> params, List<Class> typeClasses) {
        // An empty signature is a call without arguments; split would give one empty element.
        if (sigs.isEmpty()) {
            return;
        }
        String[] typeSigs = sigs.split("::");
        // The limit stops the value list from growing past the type list, leaving any extra
        // separators inside the last value. For example, types "A::B" with args "x::y::z" give the
        // values "x" and "y::z". The loop runs over the values, so fewer values than types just
        // yields fewer parameters.
        String[] argValues = args.split("::", typeSigs.length);
        for (int i = 0; i < argValues.length; i++) {
            String arg = argValues[i];
            String sig = typeSigs[i];
            int type;
            switch (sig.hashCode()) {
                case 70:
                    type = sig.equals("") ? 2 : -1;
                    break;
                case 73:
                    type = sig.equals("") ? 1 : -1;
                    break;
                case 90:
                    type = sig.equals("") ? 0 : -1;
                    break;
                case 1379658506:
                    type = sig.equals("Ljava/lang/String;") ? 3 : -1;
                    break;
                default:
                    type = -1;
                    break;
            }
            // Only types 0, 1 and 2 are converted; every other result, including 3 and -1, passes
            // the raw string through typed as String.
            switch (type) {
                case 0:
                    params.add(Boolean.parseBoolean(arg));
                    if (typeClasses != null) { typeClasses.add(boolean.class); }
                    break;
                case 1:
                    // parseInt and parseFloat throw NumberFormatException on non-numeric text,
                    // which ends the whole runnable that called parseSigs.
                    params.add(Integer.parseInt(arg));
                    if (typeClasses != null) { typeClasses.add(int.class); }
                    break;
                case 2:
                    params.add(Float.parseFloat(arg));
                    if (typeClasses != null) { typeClasses.add(float.class); }
                    break;
                default:
                    params.add(arg);
                    if (typeClasses != null) { typeClasses.add(String.class); }
                    break;
            }
        }
    }

    /**
     * Maps a module name to the matching Core accessor; names are case-sensitive, and any other
     * name yields null.
     */
    private static Object getModule(String module) {
        Core core = Core.getInstance();
        Object ret = null;
        switch (module) {
            case "Network":
                ret = core.getNetwork();
                break;
            case "Account":
                ret = core.getAccount();
                break;
            case "UI":
                ret = core.getUi();
                break;
            case "Game":
                ret = core.getGame();
                break;
            case "Common":
                ret = core.getCommon();
                break;
            case "Common1":
                ret = core.getCommonAndroid();
                break;
            case "Pay":
                ret = core.getPay();
                break;
            case "Location":
                ret = core.getLocation();
                break;
            case "Media":
                ret = core.getMedia();
                break;
            case "Share":
                ret = core.getShare();
                break;
            case "Gravity":
                ret = core.getGravity();
                break;
            case "Cocos":
                ret = core.getCocos();
                break;
        }
        return ret;
    }
}
