/*
 * Entry point through which Lua-side callers reach the Cocos screen. showScene and sendEvent
 * forward straight to the live CocosActivity when one exists. Otherwise they launch the activity
 * from the SDK context with the scene or event in intent extras, which the activity reads back in
 * handleIntent after its own setup. Each returns a code and a message, where 0 means handed off
 * and -101 means there was no context to start from.
 */
package com.netease.bugo.sdk.cocos;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.ICocos;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Cocos implements ICocos {

    public static final int ENGINE_VERSION = 3;

    public static final String PARAM_SCENE_NAME = "param_scene_name";
    public static final String PARAM_SCENE_EXTRA = "param_scene_extra";
    public static final String PARAM_EVENT_NAME = "param_event_name";
    public static final String PARAM_EVENT_EXTRA = "param_event_extra";

    /**
     * Joins the engine version with the two installed codes, so source code 12 and resource code
     * 40 give "3.12.40".
     */
    public static String getVersion() {
        return ENGINE_VERSION + "."
                + CocosManager.getInstance().getSrcVersionCode() + "."
                + CocosManager.getInstance().getResVersionCode();
    }

    @Override
    public Object[] showScene(String sceneName, String extra) {
        CocosActivity instance = CocosActivity.getInstance();
        if (instance == null) {
            Context context = BugoSDK.getInstance().getContext();
            if (context != null) {
                Log.e("cocos", "------showScene-------" + sceneName + ", extra: " + extra);
                Intent intent = new Intent(context, CocosActivity.class);
                // The SDK context need not be an activity, and Android requires a new task when an
                // activity is started from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(PARAM_SCENE_NAME, sceneName);
                intent.putExtra(PARAM_SCENE_EXTRA, extra);
                context.startActivity(intent);
                // A 0 here means only that the launch was requested; the scene itself is shown
                // later from the activity's onCreate.
                return new Object[]{0, null};
            }
            return new Object[]{-101, "context is not found"};
        }
        instance.showScene(sceneName, extra);
        return new Object[]{0, null};
    }

    @Override
    public Object[] sendEvent(String eventName, String extra) {
        CocosActivity instance = CocosActivity.getInstance();
        if (instance == null) {
            Context context = BugoSDK.getInstance().getContext();
            if (context != null) {
                Log.e("cocos", "------sendEvent-------" + eventName + ", extra: " + extra);
                Intent intent = new Intent(context, CocosActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(PARAM_EVENT_NAME, eventName);
                intent.putExtra(PARAM_EVENT_EXTRA, extra);
                context.startActivity(intent);
                return new Object[]{0, null};
            }
            return new Object[]{-101, "context is not found"};
        }
        instance.sendEvent(eventName, extra);
        return new Object[]{0, null};
    }

    /**
     * The cast assumes the current Cocos2dx context is a Cocos2dxActivity; a null context is
     * skipped.
     */
    public void setStatus(int status) {
        Cocos2dxActivity context = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (context != null) {
            context.setStatus(status);
        }
    }

}
