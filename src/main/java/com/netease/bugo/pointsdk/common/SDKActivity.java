/*
 * Runs an IActionWithActivity on an activity of its own. start() files the action in a static map
 * under a new integer id and launches this activity with that id as an extra. onCreate takes the
 * action out of the map and runs it with this activity. The map and counter share one lock, so ids
 * stay unique even when start() is called from several threads.
 */
package com.netease.bugo.pointsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.bugo.pointsdk.common.interfaces.IActionWithActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Transparent activity that hosts one channel SDK action; the action finishes it when done.
 */
public class SDKActivity extends Activity {
    private static final String EXTRA_ACTION = "action_id";

    // Actions wait here between start() and onCreate.
    private static final Map<Integer, IActionWithActivity> sActions = new HashMap<>();
    private static int sNextId;

    public static void start(Context context, IActionWithActivity action) {
        int id;
        synchronized (sActions) {
            // Pre-increment makes the first id 1, so 0, the value getIntExtra returns when the
            // extra is missing, never matches an action.
            id = ++sNextId;
            sActions.put(id, action);
        }
        Intent intent = new Intent(context, SDKActivity.class);
        intent.putExtra(EXTRA_ACTION, id);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IActionWithActivity action;
        synchronized (sActions) {
            // remove rather than get, so each action runs at most once for its id.
            action = sActions.remove(getIntent().getIntExtra(EXTRA_ACTION, 0));
        }
        // Recreated after its action already ran: nothing left to do.
        if (action == null) {
            finish();
            return;
        }
        action.run(this);
    }
}
