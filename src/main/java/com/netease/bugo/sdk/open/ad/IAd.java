/*
 * Contract for the game's ad provider: init with an app id and key, then loadAd and showAd by
 * placement id, each on an activity.
 */
package com.netease.bugo.sdk.open.ad;

import android.app.Activity;
import android.content.Context;

import com.netease.bugo.sdk.open.BugoCallback;

/**
 * Ad service of the game side; results reach the callback as AdEvent JSON.
 */
public interface IAd {

    void init(Context context, String appId, String appKey);

    void loadAd(Activity activity, String placementId);

    void showAd(Activity activity, String placementId, BugoCallback bugoCallback);
}
