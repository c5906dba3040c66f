/*
 * Shows a translucent label with the game's time limit at the top of an activity's content, and
 * removes it when hidden. update stores the wanted visibility and expire time and tells the caller
 * whether a refresh is needed. refresh then brings the view tree in line with that state, finding
 * the label by its id. addLabel is shared with ProbationHelper, so both labels get the same style
 * and placement rules.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.DisplayUtils;

/**
 * Tip on the game's screen telling when the playing time runs out.
 */
public class TipController {
    private int screenDirection = BugoConfig.SCREEN_PORTRAIT;
    private boolean visible = false;
    private String expireTime;

    public void applyConfig(BugoConfig config) {
        screenDirection = config.getScreenDirection();
    }

    /**
     * Reports a change when the visibility or, while shown, the expire time differs.
     */
    public boolean update(boolean start, String expireTime) {
        // Example: shown with "20:00", then update(true, "21:00") returns true; while hidden,
        // update(false, x) returns false for any x, since a hidden tip has no text to redraw.
        boolean changed = visible != start || (start && !TextUtils.equals(this.expireTime, expireTime));
        visible = start;
        // The time is stored even while hidden, so the refresh that next shows the tip uses the
        // latest value.
        this.expireTime = expireTime;
        return changed;
    }

    /**
     * Found by id, so a visible refresh updates the text of the existing tip. Top centre in
     * portrait, top left in landscape.
     */
    public void refresh(Activity activity) {
        View view = activity.findViewById(R.id.bugo_tip);
        if (visible) {
            TextView tip = (TextView) view;
            if (tip == null) {
                tip = addLabel(activity, R.id.bugo_tip, screenDirection == BugoConfig.SCREEN_LANDSCAPE ? Gravity.START : Gravity.CENTER_HORIZONTAL);
            }
            // The text is set on every visible refresh, not only when the label is created; that
            // is how a new expire time reaches a tip already on screen.
            tip.setText("游戏时间至 " + expireTime);
        } else if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * A white-on-dark label at the top of the activity's content; also the probation badge.
     */
    static TextView addLabel(Activity activity, int id, int horizontalGravity) {
        TextView label = new TextView(activity);
        label.setId(id);
        label.setTextColor(Color.WHITE);
        // ARGB black with alpha 0x99 (153 of 255), so about 60% opaque and the game shows through.
        label.setBackgroundColor(0x99000000);
        int padding = DisplayUtils.dpToPx(activity, 6);
        // Horizontal padding is twice the vertical: 6 dp top and bottom, 12 dp left and right.
        label.setPadding(padding * 2, padding, padding * 2, padding);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content root is a FrameLayout, so the gravity in FrameLayout.LayoutParams pins the
        // label to the top and the given side; added last, it draws above the game's views.
        content.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | horizontalGravity));
        return label;
    }
}
