/*
 * Base for share targets: subclasses hand the content over and then call report, which turns the
 * outcome into one listener call. setListener must be called before a share, because report calls
 * the listener directly.
 */
package com.netease.bugo.sdk.share;

import android.app.Activity;

/**
 * One place to share to. It hands the content to the target app and tells its listener whether
 * that worked.
 */
public abstract class ShareChannel {
    private ShareListener listener;

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public abstract boolean isInstalled();

    public abstract void shareLink(Activity activity, String title, String desc, String link, String image);

    public abstract void shareImage(Activity activity, String image);

    protected void report(boolean handedOver) {
        if (handedOver) {
            // Both outcomes pass an empty array, never null.
            listener.onComplete(new Object[0]);
        } else {
            listener.onCancel(new Object[0]);
        }
    }
}
