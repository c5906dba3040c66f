/*
 * A single-button alert that sends the user from the hosting activity to the system's application
 * details page for that activity's own package.
 */
package com.netease.bugo.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks the user to turn on a refused permission in the app's settings page; the activity checks
 * the permissions again when the user comes back.
 */
public class PermissionDialog extends AlertDialog {

    public PermissionDialog(final Activity activity) {
        super(activity);
        setMessage("需要的权限未开启，请在设置中开启");
        // Back presses and outside taps cannot dismiss it, so the positive button is the only way
        // to close it.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package URI built from getPackageName opens the details page for this app
                // itself, not a general settings list.
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        });
    }
}
