/*
 * Closes leftover dialog fragments of an activity and keeps a full-screen layout above the soft
 * keyboard. needsDismiss and dismiss walk the same fragment list, which the platform
 * FragmentManager offers only from API 26, so on older versions both do nothing. LayoutHelper
 * watches every global layout of the content view and resizes it when the bottom of the visible
 * frame moves.
 */
package com.netease.bugo.sdk.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ActivityUtils {

    /**
     * True while the activity shows a dialog fragment. Below API 26 the fragments can't be listed:
     * false, and the finishing activity takes its dialogs with it.
     */
    public static boolean needsDismiss(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return true;
            }
        }
        return false;
    }

    public static void dismiss(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // dismissAllowingStateLoss still works after the activity has saved its state, where a
            // plain dismiss would throw.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * A full-screen window does not shrink for the soft keyboard, so the content view is given
     * the visible height itself while the keyboard is up.
     */
    public static class LayoutHelper {

        public static void setup(Activity activity) {
            // The first child of android.R.id.content is the view given to setContentView, so
            // setup must run after that call.
            final View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private int visibleHeight;

                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    content.getWindowVisibleDisplayFrame(rect);
                    // Acting only on a change stops the loop: requestLayout triggers another
                    // global layout, which sees the same bottom and does nothing.
                    if (rect.bottom != visibleHeight) {
                        visibleHeight = rect.bottom;
                        int fullHeight = content.getRootView().getHeight();
                        // the keyboard takes more than a quarter of the screen (an empty frame tells nothing)
                        boolean keyboard = visibleHeight > 0 && fullHeight - visibleHeight > fullHeight / 4;
                        // In a full-screen window the frame starts at the top, so its bottom is
                        // the visible height. For example, with full height 1920 and bottom 1100,
                        // 820 > 480, so the content becomes 1100 px; a bottom of 1920 restores
                        // MATCH_PARENT.
                        content.getLayoutParams().height = keyboard ? visibleHeight : ViewGroup.LayoutParams.MATCH_PARENT;
                        content.requestLayout();
                    }
                }
            });
        }
    }
}
