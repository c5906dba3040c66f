/*
 * Common base for the screen tests. Before each test it writes the Lua entry script into the app's
 * bundle folder and starts Core and BugoSDK on it. It then fetches the recording function `fn`,
 * drains the log, routes Rx timers to `clock` and fixes every media length at 1000 ms. The helpers
 * start or open the activity the code just launched, advance time with tick, hand surfaces to
 * video views and press buttons on the latest alert dialog. After each test the Rx hooks and Glide
 * are reset so state does not leak into the next test.
 */
package com.netease.bugo.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.TestSupport;
import com.netease.bugo.sdk.core.BugoSDK;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The screens' tests run Core on a bundle main script that records every message it gets, and
 * hands out a Lua function (fn) that records what each callback receives; log() drains both.
 * Rx timers run on a test clock, media plays for a second.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    /**
     * The first argument picks the mode: "fn" returns rec; "log" returns all records joined by ';'
     * and empties the list; any other call is itself recorded. rec turns every argument into a
     * string and joins them with ',', so a callback ("cb", 1) followed by ("cb", 2) drains as
     * "cb,1;cb,2", and booleans show as true or false.
     */
    private static final String MAIN = "local e = ...\nlog = log or {}\n"
            + "local function rec(...) local t = {} for i = 1, select('#', ...) do t[i] = tostring((select(i, ...))) end"
            + " log[#log + 1] = table.concat(t, ',') end\n"
            + "if e == 'fn' then return rec elseif e == 'log' then local s = table.concat(log, ';') log = {} return s end\n"
            + "rec(...)\n";
    protected final TestScheduler clock = new TestScheduler();
    protected Application app;
    protected LuaObject fn;

    @Before
    public void startCore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "bundle");
        dir.mkdirs();
        // The script is written to files/bundle/main.lua before Core starts, so Core loads this
        // script as the bundle's main script.
        Files.write(new File(dir, "main.lua").toPath(), MAIN.getBytes());
        TestSupport.initCore(null).initModules();
        BugoSDK.getInstance().init(app);
        // The "fn" message returns rec as its first result.
        fn = (LuaObject) Core.getInstance().sendMsg("fn", null)[0];
        // Drops anything recorded while starting up, so each test begins with an empty log.
        log();
        // Every request for the computation scheduler gets `clock`, so Rx timers fire only when
        // tick moves it forward.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Every media source reports a 1000 ms length, so a tick of 1000 plays a video to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
        Glide.tearDown();
    }

    protected static String log() {
        return (String) Core.getInstance().sendMsg("log", null)[0];
    }

    /** Sets up the activity that the code under test just started, checking its class. */
    protected <T extends Activity> ActivityController<T> start(Class<T> cls) {
        // getNextStartedActivity consumes the intent; if nothing was started it is null and the
        // class check fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected <T extends Activity> T open(Class<? extends T> cls) {
        return start(cls).get();
    }

    /** Lets intents like this one resolve to an activity of the given package. */
    protected void resolvable(String pkg, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    protected void tick(long ms) {
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
        // Both clocks move by the same amount, keeping Rx timers and delayed looper messages in
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Gives a video view its surface, as the window would. */
    protected static void surface(View view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
        // Works on a copy, because a callback may change the holder's list while the loop runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        TestSupport.idle();
    }

    protected static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }
}
