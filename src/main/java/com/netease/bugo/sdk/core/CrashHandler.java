/*
 * Installs itself as the default uncaught-exception handler and remembers the one it replaced. On
 * a crash it reports the package, thread name and stack trace through Core. It then passes the
 * crash on to the earlier handler, and the finally block does this even when reporting throws.
 */
package com.netease.bugo.sdk.core;

import android.content.Context;
import android.util.Log;

import com.netease.bugo.sdk.Core;

/**
 * Reports uncaught exceptions of the game's process as other errors, then hands them to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * A second install keeps the first previous handler, so the chain never points at itself.
     */
    public void install(Context context) {
        // The context is used only for the package name in reports.
        this.context = context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            Core.reportOtherError("package = " + context.getPackageName() + "\nthread = " + thread.getName()
                    + "\n" + Log.getStackTraceString(e));
        } finally {
            // With no earlier handler, the crash stops here after the report.
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
