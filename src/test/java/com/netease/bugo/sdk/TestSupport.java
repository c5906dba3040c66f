/*
 * Helpers that give each test a fresh Core by clearing its singleton field, can initialise it from
 * the application's config, and run pending main-looper work.
 */
package com.netease.bugo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: Core is a process-wide singleton, so each test that needs one starts from
 * a new instance; bugo.config is the example game's asset.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Core newCore() {
        try {
            // Clearing the private static instance makes getInstance build a new Core, so no Lua
            // state or stored refs carry over from an earlier test.
            Field instance = Core.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at once instead of reusing the old
            // instance.
            throw new AssertionError(e);
        }
        return Core.getInstance();
    }

    /** A new Core, initialised from bugo.config on the application context. */
    public static Core initCore(BugoEventHandler handler) {
        Core core = newCore();
        core.init(new BugoConfig(RuntimeEnvironment.getApplication()), handler);
        return core;
    }

    public static void idle() {
        // Runs every task already due on the main looper; tasks posted for later stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
