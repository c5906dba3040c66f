/*
 * Adapts a reward-video ad library to the IAd interface. init starts the library, loadAd
 * prefetches, and showAd plays an ad while turning each library callback into an AdEvent message
 * for the caller's BugoCallback. One ATRewardVideoAd is shared by both methods and created lazily
 * by whichever runs first, using that call's activity and placement id. The callback is stored in
 * a field and replaced on each showAd, so events reach the most recent caller.
 */
package com.netease.bugo.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.netease.bugo.sdk.open.ad.AdEvent;
import com.netease.bugo.sdk.open.ad.IAd;

public class BugoAD implements IAd {

    /**
     * Created once and then reused, so a later call with a different placement id still works with
     * the first placement.
     */
    ATRewardVideoAd mRewardVideoAd = null;
    BugoCallback mBugoCallback;

    @Override
    public void init(Context context, String appId, String appKey) {
        ATSDK.init(context, appId, appKey);
        ATSDK.setNetworkLogDebug(true);
        Log.e("ad", "[topon]success");
        ATSDK.integrationChecking(context);
    }

    @Override
    public void loadAd(Activity activity, String placementId) {
        Log.d("ad", "call loadAd");
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, placementId);
        }
        // A load starts only when no ad is ready, so repeated calls don't refetch an ad that is
        // already cached.
        boolean ready = mRewardVideoAd.isAdReady();    // check if there is an available ad to show
        if (!ready) {
            mRewardVideoAd.load();
        }
    }

    @Override
    public void showAd(Activity activity, String placementId, BugoCallback bugoCallback) {
        Log.d("ad", "call showAd:" + placementId);
        mBugoCallback = bugoCallback;
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, placementId);
        }
        // The listener is reinstalled on every showAd. Loads started by loadAd before the first
        // showAd have no listener from this class, so their results are not reported. Events are
        // forwarded with fixed codes: loaded 2, load failed 3, play start 4, play end 5, play
        // failed 6, reward 7, closed 8, clicked 9.
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (mBugoCallback != null) {
                    mBugoCallback.onGetMessage(AdEvent.output(2, "ad loaded"));
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError error) {
                Log.e("ad", "onRewardedVideoAdFailed:" + error.getFullErrorInfo());
                if (mBugoCallback != null) {
                    mBugoCallback.onGetMessage(AdEvent.output(3, error.getFullErrorInfo()));
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                if (mBugoCallback != null) {
                    mBugoCallback.onGetMessage(AdEvent.output(4, entity.toString()));
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                if (mBugoCallback != null) {
                    mBugoCallback.onGetMessage(AdEvent.output(5, entity.toString()));
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo entity) {
                Log.e("ad", "onRewardedVideoAdPlayFailed:" + error.getFullErrorInfo());
                if (mBugoCallback != null) {
                    mBugoCallback.onGetMessage(AdEvent.output(6, error.getFullErrorInfo()));
                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                // preload the next ad
                mRewardVideoAd.load();
                // The reload above runs before the close is reported, so the next ad is already
                // being fetched when the caller gets code 8.
                if (mBugoCallback != null) {
                    mBugoCallback.onGetMessage(AdEvent.output(8, entity.toString()));
                }
            }

            @Override
            public void onReward(ATAdInfo entity) {
                if (mBugoCallback != null) {
                    mBugoCallback.onGetMessage(AdEvent.output(7, entity.toString()));
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                if (mBugoCallback != null) {
                    mBugoCallback.onGetMessage(AdEvent.output(9, entity.toString()));
                }
            }
        });
        Log.d("ad", "call show");
        // When nothing is ready, the caller gets code 1 at once and a load starts. A later success
        // arrives only as code 2, and the caller must call showAd again to play it.
        if (mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.show(activity);
        }else {
            if (mBugoCallback != null) {
                mBugoCallback.onGetMessage(AdEvent.output(1, "not ready"));
            }
            mRewardVideoAd.load();
        }
    }
}
