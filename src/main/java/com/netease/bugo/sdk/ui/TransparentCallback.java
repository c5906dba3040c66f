/*
 * One call that hands over the newly created activity so the waiting caller can work on it.
 */
package com.netease.bugo.sdk.ui;

import android.app.Activity;

/**
 * Waits for the TransparentActivity started for it and receives that activity once created.
 */
public interface TransparentCallback {
    void onActivityCreated(Activity activity);
}
