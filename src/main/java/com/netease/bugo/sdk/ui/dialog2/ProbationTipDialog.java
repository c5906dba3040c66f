/*
 * Holds one AlertDialog titled as a trial notice, with a single button whose null listener just
 * closes it. Calling show sets the end-time text, and calling it again updates that text.
 */
package com.netease.bugo.sdk.ui.dialog2;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the player when the probation (trial) play ends.
 */
public class ProbationTipDialog {
    private AlertDialog dialog;

    public ProbationTipDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity).setTitle("试玩提示").setPositiveButton("知道了", null).create();
    }

    /**
     * Shows the dialog, or updates the text when it is already shown.
     */
    public void show(String expireTime) {
        dialog.setMessage("试玩将于 " + expireTime + " 结束");
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
