// Stand-in for the AnyThink (TopOn) ad SDK: keeps the app id and key given to init; no network.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    private static String appId;
    private static String appKey;

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
    }

    public static boolean isInited() {
        return appId != null && appKey != null;
    }

    /**
     * Does nothing here; AnyThink's SDK turns on its debug logging.
     */
    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void integrationChecking(Context context) {
    }
}
