// Stand-in for the crash reporting service's set-up kit: parameters go on every report, and
// startHuntingCrash keeps a report of each uncaught Java exception (see MyNetworkUtils).
package com.netease.androidcrashhandler;

import android.content.Context;

import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NTCrashHunterKit {

    private static final NTCrashHunterKit kit = new NTCrashHunterKit();

    private JavaCrashCallBack javaCrashCallBack;

    public static NTCrashHunterKit sharedKit() {
        return kit;
    }

    public void init(Context context) {
        setParam("package", context.getPackageName());
    }

    public void setParam(String key, String value) {
        AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().setParam(key, value);
    }

    public void setBranch(String branch) {
        setParam("branch", branch);
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        javaCrashCallBack = callBack;
    }

    /**
     * The callback runs first, so parameters it sets go with the report; then the handler that
     * was installed before runs.
     */
    public void startHuntingCrash() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                if (javaCrashCallBack != null) {
                    javaCrashCallBack.crashCallBack(e);
                }
                MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
                MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                entity.setFile(trace.toString(), System.currentTimeMillis() + ".java", "text/plain");
                networkUtils.keep(entity);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
