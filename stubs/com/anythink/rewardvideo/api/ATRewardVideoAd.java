// Stand-in for the AnyThink ad SDK: a rewarded video that loads at once once ATSDK.init has run,
// and plays through start, end, reward and close, each reported to the listener.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Answers within this call; AnyThink's SDK loads over the network and answers later.
     */
    public void load() {
        ready = ATSDK.isInited();
        if (listener == null) {
            return;
        }
        if (ready) {
            listener.onRewardedVideoAdLoaded();
        } else {
            listener.onRewardedVideoAdFailed(new AdError("2001", "sdk not initialized"));
        }
    }

    public void show(Activity activity) {
        ATAdInfo info = new ATAdInfo(placementId);
        if (!ready) {
            if (listener != null) {
                listener.onRewardedVideoAdPlayFailed(new AdError("4001", "no ad loaded"), info);
            }
            return;
        }
        ready = false;
        if (listener != null) {
            // All four events fire at once; no video plays.
            listener.onRewardedVideoAdPlayStart(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
            listener.onRewardedVideoAdClosed(info);
        }
    }
}
