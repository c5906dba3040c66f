/*
 * Wraps one AlertDialog that has no buttons and cannot be cancelled, so only dismiss() closes it.
 * Calling show again changes the nickname text on the same dialog.
 */
package com.netease.bugo.sdk.ui.dialog2;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the player that the playing time is about to run out. It cannot be cancelled; the
 * service closes it.
 */
public class CountDownDialog {
    private AlertDialog dialog;

    public CountDownDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
    }

    /**
     * Shows the dialog, or updates the text when it is already shown.
     */
    public void show(String nickname) {
        dialog.setMessage(nickname + "，你的游戏时间即将结束");
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
