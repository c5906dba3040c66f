/*
 * Keeps the state of one question page and drives a QuestionDialogFragment for it. sendEvent with
 * "updateDisplay" either shows a new dialog or passes the data to the one already shown. The
 * dialog's dismiss listener unregisters the page and clears the reference, and close() dismisses
 * the dialog when there is one and unregisters directly when there is not. Either way the page is
 * removed only once per dialog.
 */
package com.netease.bugo.sdk.ui.view;

import android.app.Activity;
import android.os.Bundle;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.PageHost;
import com.netease.bugo.sdk.ui.dialog.QuestionDialogFragment;

import java.io.Serializable;

/**
 * Page registered under viewId. The dialog is created on the first "updateDisplay" event and
 * updated in place after that.
 */
public class QuestionView implements PageHost {

    private String viewId;
    private String title;
    private Object context;

    private Activity activity;
    private QuestionDialogFragment dialog;

    /**
     * context is later put into the dialog arguments as Serializable, so it has to be null or
     * implement Serializable; any other object makes showQuestion throw ClassCastException.
     */
    public QuestionView(Object context, String viewId, String title) {
        this.context = context;
        this.viewId = viewId;
        this.title = title;
        Core.getInstance().getUi().addView(viewId, this);
    }

    @Override
    public void close() {
        if (dialog != null) {
            // Here unregistering is left to the dismiss listener set in showQuestion.
            // dismissAllowingStateLoss does not throw when the activity has already saved its
            // state.
            dialog.dismissAllowingStateLoss();
            dialog = null;
        } else {
            Core.getInstance().getUi().removeView(viewId, this);
        }
    }

    @Override
    public void sendEvent(String method, String param) {
        if ("updateDisplay".equals(method)) {
            if (dialog == null) {
                // Uses the activity of the last showQuestion call, or the current one before any.
                showQuestion(activity != null ? activity : BugoSDK.getInstance().getCurrentActivity(), param);
            } else {
                dialog.updateDisplay(param);
            }
        }
    }

    @Override
    public void goBack() {

    }

    @Override
    public void showLoading(String text) {

    }

    @Override
    public void closeLoading() {

    }

    @Override
    public int getStatus() {
        // Returns 0, while the snackbar and remote web view pages return 1.
        return 0;
    }

    public void showQuestion(Activity activity, String param) {
        // The activity is kept so that a later first "updateDisplay" after a dismiss shows the new
        // dialog on the same activity.
        this.activity = activity;
        dialog = new QuestionDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("data", param);
        bundle.putString("vid", viewId);
        bundle.putString("title", title);
        bundle.putSerializable("ctx", (Serializable) context);
        dialog.setArguments(bundle);

        // Not cancelable, so back presses and outside touches do not dismiss it; it ends through
        // close() or the fragment itself.
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(),
            "question");

        // The listener is attached after show(), which only commits a fragment transaction, so it
        // is in place before the dialog can be dismissed on the main thread.
        dialog.setDismissListener(new QuestionDialogFragment.QuestionDismissListener() {

            @Override
            public void onDismiss() {
                Core.getInstance().getUi().removeView(viewId, QuestionView.this);
                dialog = null;
            }
        });
    }
}
