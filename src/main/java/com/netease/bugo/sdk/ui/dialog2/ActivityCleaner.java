/*
 * Builds a white-on-dark text strip in the constructor. On show it adds the strip across the top
 * of the activity's decor view, fades it in over 300 ms if asked, and posts its removal after the
 * given delay. Each instance holds one view, so it can be shown only once: adding a view that
 * already has a parent throws.
 */
package com.netease.bugo.sdk.ui.dialog2;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.util.DisplayUtils;

/**
 * Notice of an event (activity text) across the top of the game's screen. It removes itself
 * after the time given to show.
 */
public class ActivityCleaner {
    private Activity act;
    private TextView view;
    private int anim;

    private ActivityCleaner(Activity act, String activity, int anim) {
        this.act = act;
        this.anim = anim;
        view = new TextView(act);
        view.setText(activity);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC000000);
        view.setGravity(Gravity.CENTER);
        // 10dp converted with dpToPx, for example 30 px at density 3.
        int padding = DisplayUtils.dpToPx(act, 10);
        view.setPadding(padding, padding, padding, padding);
    }

    /**
     * @param anim 0 shows the notice at once, any other value fades it in
     */
    public static ActivityCleaner make(Activity act, String activity, int anim) {
        return new ActivityCleaner(act, activity, anim);
    }

    /**
     * @param delay milliseconds before the notice is removed
     */
    public void show(int delay) {
        final FrameLayout parent = (FrameLayout) act.getWindow().getDecorView();
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The delay counts from show, fade included. With anim 1 and delay 3000, the text fades in
        // for 300 ms, stays 2700 ms, then disappears without fading out.
        if (anim != 0) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(300);
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, delay);
    }
}
