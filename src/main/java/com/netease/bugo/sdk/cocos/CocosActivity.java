/*
 * Activity that hosts the Cocos engine and registers as the page with id COCOS_VID in the SDK UI.
 * onCreate publishes itself through sInstance, adds engine search paths and the view, and pushes
 * two start-up events: the SDK config, then the roots and version. It then replays the scene or
 * event from the launch intent. Outgoing messages are wrapped as JSON and handed to global Lua
 * functions on the GL thread.
 */
package com.netease.bugo.sdk.cocos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.ui.PageHost;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class CocosActivity extends Cocos2dxActivity implements PageHost {

    public static final String COCOS_VID = "Cocos9527";

    public static final String TAG = "CocosActivity";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that activity, so an
     * older instance's teardown cannot unregister a newer one.
     */
    public static CocosActivity sInstance;

    public static CocosActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sInstance = this;

        String root = CocosManager.getInstance().getRootPath();
        Log.d(TAG, "cocos root: " + root);

        Cocos2dxHelper.addSearchPath(root + "");
        Cocos2dxHelper.addSearchPath(root + "");
        Cocos2dxHelper.addSearchPath("cocos_res");
        Cocos2dxHelper.addSearchPath("cocos_src");
        Core.getInstance().getUi().addView(COCOS_VID, this);

        // Both start-up events go out before handleIntent, so Lua has its configuration before any
        // scene request arrives.
        sendEvent("initBugoConfig", Core.getInstance().getConfig().getOrigin());
        JSONObject object = new JSONObject();
        try {
            object.put("bugoRoot", AssetsManager.getInstance().getRootPath());
            object.put("cocosRoot", CocosManager.getInstance().getRootPath());
            object.put("cocosVersion", Cocos.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("initCocos", object.toString());
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (sInstance == this) {
            sInstance = null;
        }
        Core.getInstance().getUi().removeView(COCOS_VID, this);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Lua is told about the back press only after the default back handling has run.
        sendEvent("goBack", "{}");
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // Missing extras come back as null, and showScene and sendEvent return early for an empty
        // name, so an intent can carry only a scene, only an event, or both.
        showScene(intent.getStringExtra(Cocos.PARAM_SCENE_NAME), intent.getStringExtra(Cocos.PARAM_SCENE_EXTRA));
        sendEvent(intent.getStringExtra(Cocos.PARAM_EVENT_NAME), intent.getStringExtra(Cocos.PARAM_EVENT_EXTRA));
    }

    public void showScene(String sceneName, String extra) {
        if (TextUtils.isEmpty(sceneName)) {
            return;
        }
        JSONObject extraObj;
        try {
            // Extra text that is not a valid JSON object falls back to an empty object, so the
            // call still goes out with just the scene name. For example, extra {"a":1} with scene
            // "home" becomes {"a":1,"sceneName":"home"}.
            extraObj = new JSONObject(extra);
        } catch (JSONException e) {
            e.printStackTrace();
            extraObj = new JSONObject();
        }
        try {
            // The key is added after parsing, so any "sceneName" already present in extra is
            // overwritten.
            extraObj.put("sceneName", sceneName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String param = extraObj.toString();
        // The Lua call is queued on the engine's GL thread rather than run on the caller's thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("showScene", param);
            }
        });
    }

    /**
     * Delivers an async result to Lua as {"callbackId": cbId, "params": data}, with data kept as a
     * plain string rather than parsed.
     */
    public void sendCallback(String cbId, String data) {
        if (!isAlive()) {
            return;
        }
        JSONObject extraObj = new JSONObject();
        try {
            extraObj.put("callbackId", cbId);
            extraObj.put("params", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String param = extraObj.toString();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the GL thread, because the activity may have been torn down
                // between queueing and running.
                if (sInstance == null) {
                    return;
                }
                if (!isAlive()) {
                    return;
                }
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sendCallback", param);
            }
        });
    }

    @Override
    public void goBack() {
        Log.d(TAG, "goBack");
        onBackPressed();
    }

    @Override
    public void close() {
        Log.d(TAG, "close");
    }

    /**
     * Same flow as showScene, but the name goes under the key "event", and the method returns
     * before parsing if the activity is not alive. For example, goBack with "{}" becomes
     * {"event":"goBack"}.
     */
    @Override
    public void sendEvent(String eventName, String extra) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Log.d(TAG, "sendEvent: " + eventName + ", extra: " + extra);
        if (!isAlive()) {
            return;
        }
        JSONObject extraObj;
        try {
            extraObj = new JSONObject(extra);
        } catch (JSONException e) {
            e.printStackTrace();
            extraObj = new JSONObject();
        }
        try {
            extraObj.put("event", eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String param = extraObj.toString();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance == null) {
                    return;
                }
                if (!isAlive()) {
                    return;
                }
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sendEvent", param);
            }
        });
    }

    @Override
    public void showLoading(String text) {
        Log.d(TAG, "showLoading: " + text);
    }

    @Override
    public void closeLoading() {
        Log.d(TAG, "closeLoading");
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public String getVid() {
        return COCOS_VID;
    }

}
