// Stand-in for the crash reporting service's Android client: reports are kept as files under
// <java.io.tmpdir>/crashhunter (the app's cache dir on a device) instead of being sent.
package com.netease.androidcrashhandler;

public class AndroidCrashHandler {

    private static final AndroidCrashHandler instance = new AndroidCrashHandler();

    private final MyNetworkUtils networkUtils = new MyNetworkUtils();

    public static AndroidCrashHandler getInstance() {
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }
}
