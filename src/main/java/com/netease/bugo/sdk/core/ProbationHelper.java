/*
 * Keeps one on/off flag for a trial-play badge and mirrors it into an activity's view tree. update
 * records the wanted state and says whether it changed. refresh then adds or removes the badge
 * view, building it with TipController.addLabel. The direction from applyConfig is read only when
 * the badge is added.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.open.BugoConfig;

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
        // Example: while hidden, update(true) returns true; a second update(true) returns false,
        // so that refresh can be skipped.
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
                // An existing badge is left as it is, so a direction change after it was added
                // does not move it.
                TipController.addLabel(activity, R.id.bugo_probation, screenDirection == BugoConfig.SCREEN_LANDSCAPE ? Gravity.END : Gravity.CENTER_HORIZONTAL)
                        .setText("试玩中");
            }
        } else if (badge != null) {
            ((ViewGroup) badge.getParent()).removeView(badge);
        }
    }
}
