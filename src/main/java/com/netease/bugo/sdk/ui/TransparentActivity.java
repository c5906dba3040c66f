/*
 * Launches an empty activity for a view id and hands the created activity to the callback stored
 * for that id. start puts the callback in a static map under the id, then starts the activity in a
 * new task from the SDK context. onCreate takes the callback out of the map and registers a UI
 * remove listener for the id. When no callback is waiting, it drops that listener and finishes at
 * once.
 */
package com.netease.bugo.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.activity.ImmersiveActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Blank activity handed to a waiting callback for one view id. It closes when the UI removes that
 * id.
 */
public class TransparentActivity extends ImmersiveActivity {

    private String viewId = null;

    /**
     * Holds one callback per id; starting twice with the same id before creation replaces the
     * first callback.
     */
    public static Map<String, TransparentCallback> callbacks = new HashMap<>();

    public static void start(TransparentCallback callback, String vid) {
        callbacks.put(vid, callback);
        Context context = BugoSDK.getInstance().getContext();
        Intent intent = new Intent(context, TransparentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("vid", vid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        Log.e("Permission", "TransparentActivity onCreate");
        viewId = getIntent().getStringExtra("vid");
        // The listener both finishes the activity and unregisters itself, so each id closes it
        // once.
        Core.getInstance().getUi().registerRemoveListener(viewId, new UI.RemoveListener() {
            @Override
            public void onRemoved(String id) {
                finish();
                overridePendingTransition(0, 0);
                Core.getInstance().getUi().unRegisterRemoveListener(viewId);
            }
        });
        TransparentCallback callback = callbacks.remove(viewId);
        if(callback != null) {
            callback.onActivityCreated(this);
        }else {
            // With no callback, nothing will use this activity, so the listener registered above
            // is dropped and the activity closes.
            Core.getInstance().getUi().unRegisterRemoveListener(viewId);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so only removal of the view closes the activity.
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Permission", "TransparentActivity onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("Permission", "TransparentActivity onDestroy");
    }
}
