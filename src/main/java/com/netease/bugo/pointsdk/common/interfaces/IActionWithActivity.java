/*
 * The type SDKActivity.start stores and SDKActivity.onCreate runs.
 */
package com.netease.bugo.pointsdk.common.interfaces;

import android.app.Activity;

/**
 * Work that needs an activity; SDKActivity runs it with itself once created.
 */
public interface IActionWithActivity {
    void run(Activity activity);
}
