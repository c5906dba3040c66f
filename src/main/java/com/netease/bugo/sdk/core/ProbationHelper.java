package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.DisplayUtils;

/**
 * Badge on the game's screen while the user plays on probation (a trial account).
 */
public class ProbationHelper {
    private int screenDirection = BugoConfig.SCREEN_PORTRAIT;
    private boolean visible = false;

    public void applyConfig(BugoConfig config) {
        screenDirection = config.getScreenDirection();
    }

    /**
     * Returns true only when visibility flips, so callers refresh only then.
     */
    public boolean update(boolean show) {
        boolean changed = visible != show;
        visible = show;
        return changed;
    }

    /**
     * Found by id, so repeated refreshes keep one badge. Top centre in portrait, top right in
     * landscape.
     */
    public void refresh(Activity activity) {
        View badge = activity.findViewById(R.id.bugo_probation);
        if (visible) {
            if (badge == null) {
                TextView text = new TextView(activity);
                text.setId(R.id.bugo_probation);
                text.setText("试玩中");
                text.setTextColor(Color.WHITE);
                text.setBackgroundColor(0x99000000);
                int padding = DisplayUtils.dpToPx(activity, 6);
                text.setPadding(padding * 2, padding, padding * 2, padding);
                int gravity = screenDirection == BugoConfig.SCREEN_LANDSCAPE ? Gravity.TOP | Gravity.END : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            }
        } else if (badge != null) {
            ((ViewGroup) badge.getParent()).removeView(badge);
        }
    }
}
