/*
 * Keeps process-wide SDK state in one instance. init stores the application context and registers
 * lifecycle callbacks that keep the list of live activities and track the current one. The other
 * methods read the channel from the APK, the extra and ad channels from manifest meta-data, and
 * the screen direction and ad settings from Core's config. init must run before any method that
 * uses the context, as BugoService.onCreate ensures.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK-side state: the application context, the activities of this process, the channel and the
 * SDK's own versions.
 */
public class BugoSDK {
    private static final String VERSION = "1.0.0";
    // the build mark that BugoManager logs
    private static final int BASELINE_CODE = 20210813;

    private static final BugoSDK instance = new BugoSDK();

    /**
     * Null until init runs; getChannel, getMetaData and nativeGetResourceVersion all use it.
     */
    private Context context;
    /**
     * Null before the first resume, and again after the current activity is destroyed until
     * another resumes.
     */
    private Activity currentActivity;
    /**
     * Every activity created and not yet destroyed, in creation order; finishActivities walks a
     * copy of it.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static BugoSDK getInstance() {
        return instance;
    }

    /**
     * Keeps the application context and follows the activities: the last resumed one is current
     * until it is destroyed.
     */
    public void init(Context context) {
        // Keeps the application context, not the caller's, and relies on it being the Application
        // for the registration below.
        this.context = context.getApplicationContext();
        ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Portrait until Core has a config.
     */
    public int getScreenDirection() {
        BugoConfig config = Core.getInstance().getConfig();
        return config == null ? BugoConfig.SCREEN_PORTRAIT : config.getScreenDirection();
    }

    /**
     * The APK channel, with the same default channel as BugoManager.
     */
    public String getChannel() {
        return WalleChannelReader.getChannel(context, "ddl");
    }

    public String getExtraChannel() {
        return getMetaData("BUGO_EXTRA_CHANNEL");
    }

    public String getAdChannel() {
        String adChannel = getMetaData("BUGO_AD_CHANNEL");
        // Null or empty comes back as it is; otherwise surrounding spaces are cut, so " abc "
        // becomes "abc".
        return TextUtils.isEmpty(adChannel) ? adChannel : adChannel.trim();
    }

    /**
     * True when the config has ad settings for the ad channel.
     */
    public boolean isAdEnabled() {
        BugoConfig config = Core.getInstance().getConfig();
        // Pushes the current ad channel from meta-data into the config before the check; unlike
        // getScreenDirection, this needs Core to have a config already.
        config.updateAdChannel(getAdChannel());
        return config.isAdConfigExist();
    }

    public void finishActivities() {
        // Walks a copy, so a removal by onActivityDestroyed cannot change the list during the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public String nativeGetVersion() {
        return VERSION;
    }

    public int nativeGetBaselineCode() {
        return BASELINE_CODE;
    }

    public String nativeGetResourceVersion() {
        return DisplayUtil.getResVersion(context);
    }

    private String getMetaData(String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getString gives null when the key is missing or its value is not a string,
            // such as a numeric meta-data value.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
