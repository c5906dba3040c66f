/*
 * Text-only dialog whose message can change while it is shown. onCreateDialog builds it from the
 * title and data arguments, and updateDisplay writes new data both into the arguments and into the
 * built dialog. The caller must set an arguments bundle, because both methods read it.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.netease.bugo.sdk.R;

/**
 * Shows the title of its arguments over the latest display data. It has no buttons: the page that
 * opened it closes it, and hears of that through QuestionDismissListener.
 */
public class QuestionDialogFragment extends DialogFragment {

    public interface QuestionDismissListener {
        void onDismiss();
    }

    private QuestionDismissListener dismissListener;
    /**
     * Kept so updateDisplay can change the message in place; it is null until onCreateDialog runs.
     */
    private AlertDialog dialog;

    public void setDismissListener(QuestionDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_question)
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("data"))
                .create();
        return dialog;
    }

    public void updateDisplay(String data) {
        // Kept in the arguments too, for an update that comes before the dialog is built.
        getArguments().putString("data", data);
        if (dialog != null) {
            dialog.setMessage(data);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The listener is optional and runs only after the fragment's own dismissal handling.
        super.onDismiss(dialogInterface);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
