/*
 * Two-button question built as a DialogFragment. newInstance stores the texts and flags in the
 * arguments bundle and keeps the listener in a field, and onCreateDialog reads them back to build
 * an AlertDialog. Both buttons share one click handler, which maps the platform button constant to
 * index 0 or 1. When an input field exists, the handler reports its text first. Closing by back or
 * by an outside tap is allowed only when cancelable, and it calls neither listener method.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Question with two buttons: the left one reports index 0 and the right one index 1. With
 * needInput the typed text goes to onInput before the button is reported.
 */
public class ConfirmDialog extends DialogFragment {

    public interface ConfirmListener {
        void onButtonClick(int buttonIndex);

        void onInput(String input);
    }

    private ConfirmListener listener;

    /**
     * key is the tag the caller shows the dialog under.
     */
    public static ConfirmDialog newInstance(ConfirmListener listener, String key, String title, String content,
                                            boolean needInput, String leftText, String rightText, boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog();
        // Held in a field; the bundle carries only the texts and the flags.
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putBoolean("needInput", needInput);
        args.putString("leftText", leftText);
        args.putString("rightText", rightText);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The EditText exists only with needInput. setView(null) leaves the dialog without a
        // field, and the click handler checks the same null.
        final EditText input = args.getBoolean("needInput") ? new EditText(getActivity()) : null;
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input != null) {
                    listener.onInput(input.getText().toString());
                }
                // BUTTON_POSITIVE is the right button (rightText) and gives 1; BUTTON_NEGATIVE,
                // the left one, gives 0.
                listener.onButtonClick(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("content"))
                .setView(input)
                .setNegativeButton(args.getString("leftText"), onClick)
                .setPositiveButton(args.getString("rightText"), onClick)
                .create();
    }
}
