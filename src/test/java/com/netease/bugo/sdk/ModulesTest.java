/*
 * Robolectric tests that drive the SDK's Lua modules the way bundle scripts do. setUp binds
 * BugoService. start builds a fresh Core, gives it a recording proxy as the ad bridge, reaches its
 * private luaState by reflection, and defines a Lua cb that appends 'ctx,arg,...' to a global log.
 * Each test runs Lua in that state, lets scheduled work run through a TestScheduler or the main
 * looper, then compares log(), the recorded calls or the Android shadows with what the module
 * should have done.
 */
package com.netease.bugo.sdk;

import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.cocos.Cocos;
import com.netease.bugo.sdk.cocos.CocosActivity;
import com.netease.bugo.sdk.cocos.CocosBridge;
import com.netease.bugo.sdk.core.BugoService;
import com.netease.bugo.sdk.media.SoundPlayer;
import com.netease.bugo.sdk.ui.TransRequestPermissionsActivity;
import com.netease.bugo.sdk.util.LuaMapConverter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Common, Media, Gravity, Ad and Cocos as the scripts reach them: Lua code run in Core's state. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    /**
     * The row index is the permission type given to isPermissionGranted, and each row lists the
     * platform permissions that type needs. Row 0 is the union of rows 1 to 3.
     */
    private static final String[][] PERMISSIONS = {
            {READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, INTERNET},
            {READ_PHONE_STATE}, {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, {INTERNET},
            {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}};
    /**
     * The type descriptor of String, used in the signature strings passed to CocosBridge.
     */
    private static final String STRING = "Ljava/lang/String;";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private IBugoSDK service;
    private Core core;
    private LuaState lua;

    @Before
    public void setUp() throws Exception {
        // onBind on the created service gives the binder as IBugoSDK; tests use it to set values
        // that Common reads back.
        service = (IBugoSDK) Robolectric.buildService(BugoService.class).create().get().onBind(null);
        start();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private void start() throws Exception {
        core = TestSupport.initCore((id, param) -> { });
        // Only the ad bridge is recorded here; the second bridge is null.
        core.setBridges(recorder(AdService.class), null);
        // luaState is private, so reflection reaches it; run and log then work on the state
        // directly instead of through sendMsg.
        Field state = Core.class.getDeclaredField("luaState");
        state.setAccessible(true);
        lua = (LuaState) state.get(core);
        // cb stores the context, then each extra argument through tostring. The parentheses around
        // select keep just one value, so a nil argument shows as 'nil'.
        run("log = {} function cb(ctx, ...) local t = {ctx} for i = 1, select('#', ...) do t[#t + 1] = tostring((select(i, ...))) end log[#log + 1] = table.concat(t, ',') end");
    }

    /** Records each call as name[:last String argument]; a binder callback argument hears "shown:<slot>". */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            // The last argument decides the ':' suffix; a null array means the method took no
            // arguments.
            Object last = a == null ? null : a[a.length - 1];
            calls.add(m.getName() + (last instanceof String ? ":" + last : ""));
            // A callback passed as the first argument is answered at once with 'shown:' plus the
            // last argument.
            if (a != null && a[0] instanceof IAIDLBugoCallback) {
                ((IAIDLBugoCallback) a[0]).onGetMessage("shown:" + last);
            }
            return null;
        }));
    }

    private List<Object> run(String code) {
        lua.LloadBuffer(code.getBytes(), "test");
        LuaObject chunk = (LuaObject) lua.toJavaObject(-1);
        lua.pop(1);
        return asList(LuaMapConverter.call(chunk, new Object[0]));
    }

    /** The callbacks heard since the last look, sorted, as "ctx,arg,..." joined by spaces. */
    private Object log() {
        // Sorting makes the text independent of callback order, and the log is reset so the next
        // look sees only new entries.
        return run("table.sort(log) local s = table.concat(log, ' ') log = {} return s").get(0);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void delayCallsBackAfterTheDelay() {
        TestScheduler clock = new TestScheduler();
        // All computation-scheduler work goes to the test clock, so time passes only when the test
        // advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        run("Common.delayAsync(cb, 'late', 500)");
        // At 499 ms the 500 ms delay has not fired; the next millisecond reaches it, and idle then
        // runs the callback posted to the main looper.
        clock.advanceTimeBy(499, TimeUnit.MILLISECONDS);
        TestSupport.idle();
        assertEquals("", log());
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        TestSupport.idle();
        assertEquals("late", log());
    }

    @Test
    public void assetsAndErrorReports() throws Exception {
        // select(3, ...) skips the status and message and keeps the answer: bugo.config is an
        // asset, 'none' is not.
        assertEquals(asList(true, false), run("return select(3, Common.resourceIsExist('bugo.config')), select(3, Common.resourceIsExist('none'))"));
        // The nanoTime suffix makes the text unique, so a report left by an earlier run cannot
        // match it.
        String error = "boom " + System.nanoTime();
        run("Common.reportError('" + error + "')");
        boolean kept = false;
        for (File report : new File(System.getProperty("java.io.tmpdir"), "crashhunter").listFiles()) {
            // The .other report must hold exactly the text passed to reportError, with nothing
            // added.
            kept |= report.getName().endsWith(".other") && read(report).equals(error);
        }
        assertTrue(kept);
    }

    @Test
    public void permissionTypesMapToTheirPermissions() {
        ShadowApplication shadow = shadowOf(app);
        // For each type, denying any single listed permission must make the check false, and
        // granting all of them makes it true. They are denied again afterwards so the next type
        // starts with none.
        for (int type = 0; type < PERMISSIONS.length; type++) {
            String check = "return select(3, Common.isPermissionGranted(" + type + "))";
            for (String missing : PERMISSIONS[type]) {
                shadow.grantPermissions(PERMISSIONS[type]);
                shadow.denyPermissions(missing);
                assertEquals(type + missing, false, run(check).get(0));
            }
            shadow.grantPermissions(PERMISSIONS[type]);
            assertEquals(true, run(check).get(0));
            shadow.denyPermissions(PERMISSIONS[type]);
        }
        // Type 7 has no row and reports granted.
        assertEquals(true, run("return select(3, Common.isPermissionGranted(7))").get(0));
    }

    @Test
    public void requestPermissionOpensTheScreenOnlyForMissingOnes() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The type 0 request answers cb with 0 and starts no screen, since the next started
        // activity is the one for type 3. The essential type 3 request opens
        // TransRequestPermissionsActivity.
        run("Common.requestPermissionAsync(cb, 'none', 'tip', 0, false) Common.requestPermissionAsync(cb, 'net', 'tip', 3, true)");
        assertEquals("none,0", log());
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(TransRequestPermissionsActivity.class.getName(), screen.getComponent().getClassName());
        assertArrayEquals(PERMISSIONS[3], screen.getStringArrayExtra("permissions"));
        assertTrue(screen.getBooleanExtra("essential", false));
        ((Core.LuaCallback) core.takeRef(screen.getStringExtra("callback"))).invoke(new Object[]{-1});
        assertEquals("net,-1", log());
        // Once INTERNET is granted, the same request answers 0 at once and starts nothing.
        shadowOf(app).grantPermissions(INTERNET);
        run("Common.requestPermissionAsync(cb, 'net', 'tip', 3, false)");
        assertEquals("net,0", log());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void clipboardRejectsEmptyText() {
        // An empty string and nil are both rejected with code -101 and a message.
        List<Object> rejected = asList(-101.0, "text is empty");
        assertEquals(rejected, run("return Common.copyText('')"));
        assertEquals(rejected, run("return Common.copyText(nil)"));
        // Before any copy, paste returns status 0 with a nil message and nil text.
        assertEquals(asList(0.0, null, null), run("return Common.pasteText()"));
        assertEquals(asList(0.0, null), run("return Common.copyText('hi')"));
        assertEquals(asList(0.0, null, "hi"), run("return Common.pasteText()"));
    }

    @Test
    public void pushTokenAndStartInfoComeFromTheService() throws Exception {
        String both = "return select(3, Common.getPushToken()), select(3, Common.getStartInfo())";
        // setChannel feeds getPushToken and logEvent feeds getStartInfo; an empty string reads
        // back as nil.
        service.setChannel("token");
        service.logEvent("launch");
        assertEquals(asList("token", "launch"), run(both));
        service.setChannel("");
        service.logEvent("");
        assertEquals(asList(null, null), run(both));
    }

    @Test
    public void rateAndToUrlOpenViewsOrToastWithoutMarket() {
        run("Common.rate(app_id)");
        TestSupport.idle();
        // With nothing to resolve the market intent, rate shows this toast on the main looper and
        // starts no activity.
        assertEquals("哎呀，您的设备上没有应用市场呢", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a")), store);
        shadowOf(app).checkActivities(true);
        run("Common.toUrl('nohandler://a') Common.rate(app_id) Common.toUrl('https://example.com/a')");
        Intent url = shadowOf(app).getNextStartedActivity();
        assertEquals(asList(Intent.ACTION_VIEW, "https://example.com/a"), asList(url.getAction(), url.getDataString()));
        assertEquals(market, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void shutdownClosesTheGameFinishesActivitiesAndExits() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        int[] exit = {-1};
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission but records the exit status and throws, so Common.shutdown
        // cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            run("Common.shutdown()");
        } catch (RuntimeException expected) {
        } finally {
            // Restored in finally so that a failing run cannot leave the recording manager in
            // place for other tests.
            System.setSecurityManager(previous);
        }
        assertEquals(0, exit[0]);
        // shutdown calls the ad bridge's close, finishes the open activity and exits with status
        // 0.
        assertEquals(asList("close"), calls);
        assertTrue(game.get().isFinishing());
        game.destroy();
    }

    @Test
    public void soundModesStopAndCompletion() throws Exception {
        // SoundPlayer's private players map is keyed by sound name; the test reads it to keep the
        // player that b3 replaces.
        Field cache = SoundPlayer.class.getDeclaredField("players");
        cache.setAccessible(true);
        Map<String, MediaPlayer> players = (Map<String, MediaPlayer>) cache.get(core.getMedia());
        MediaPlayer replaced = null;
        // Every source lasts 1000 ms. b1 has played 500 ms when b3 starts and completes after 500
        // more, while b3 is still playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each step holds the arguments after the context (an id, the sound name and the mode),
        // the milliseconds to idle the main looper, and the expected sorted log.
        String[][] steps = {
                {"'a1', 'a', 1", "0", ""},
                {"'b1', 'b', 0", "500", "a1,1,nil"},  // mode 0 stops the other sounds
                {"'b2', 'b', 0", "0", "b2"},          // mode 0 on a playing sound answers at once
                {"'b3', 'b', 1", "500", "b1"},        // mode 1 plays it again beside it; b1 completes
                {"'c1', 'c', 2", "0", "b3,1,nil"}};   // mode 2 stops every sound
        for (String[] step : steps) {
            // Captured before b3 runs, while the name b still maps to the player b1 uses.
            if (step[0].startsWith("'b3'")) {
                replaced = players.get("b");
            }
            // The first four characters, for example 'b1', are the quoted id, so it is passed both
            // as the callback context and as the first argument.
            run("Media.playSoundAsync(cb, " + step[0].substring(0, 4) + ", " + step[0] + ")");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step[1])));
            assertEquals(step[0], step[2], log());
        }
        // Stopping c1 answers its callback with 1, and stopping an unknown name answers nothing.
        run("Media.stopSound('c1') Media.stopSound('none')");
        assertEquals("c1,1,nil", log());
        assertEquals("the player b3 replaced is released when b1 ends", ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
    }

    @Test
    public void gravityReadingsReachTheCallbackUntilDisabled() throws Exception {
        String enable = "return Gravity.enableAsync(cb, 'g')";
        // With no gravity sensor yet, enabling returns -9 and a message.
        assertEquals(asList(-9.0, "not supported"), run(enable));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gravity);
        // start builds a new Core, which sees the sensor just added.
        start();
        assertEquals(asList(0.0, null), run(enable));
        SensorEvent event = SensorEventBuilder.newBuilder(gravity, new float[]{1.5f, -2f, 9.75f}).setTimestamp(123).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        // The callback gets x, y, z and then the event timestamp.
        assertEquals("g,1.5,-2,9.75,123", log());
        run("Gravity.disable()");
        // disable unregisters Core's gravity listener, so the same event sent again adds nothing
        // to the log.
        assertFalse(shadowOf(sensors).hasListener(core.getGravity()));
        shadowOf(sensors).sendSensorEventToListeners(event);
        assertEquals("", log());
    }

    @Test
    public void adCallsReachTheGameSide() {
        // Both reach the recorded ad bridge with the slot as the last String. showAd's callback
        // argument is answered by the recorder and arrives in cb under the context 'ad'.
        run("Ad.loadAd('s1') Ad.showAdAsync(cb, 'ad', 's2')");
        assertEquals(asList("loadAd:s1", "showAd:s2"), calls);
        assertEquals("ad,shown:s2", log());
    }

    @Test
    public void cocosScenesEventsAndBridge() throws Exception {
        // Writes two version files and a Cocos main.lua into the Cocos root. Through both
        // sendEvent and showScene, that script writes each payload it receives to the log file,
        // one line each.
        String cocosRoot = CocosManager.getInstance().getRootPath();
        File root = new File(cocosRoot);
        File[] files = {new File(root, "src_version"), new File(root, "res_version"), new File(root, "main.lua"), new File(root, "log")};
        Files.write(files[0].toPath(), "7".getBytes());
        Files.write(files[1].toPath(), "9".getBytes());
        Files.write(files[2].toPath(), ("local out = io.open([[" + files[3] + "]], 'w')"
                + " function sendEvent(p) out:write(p, '\\n') out:flush() end showScene = sendEvent").getBytes());
        // With no CocosActivity running, each call starts one; the event's intent is taken first,
        // then the scene's.
        run("Cocos.showScene('home', '{\"a\":1}') Cocos.sendEvent('ping', '{}')");
        Intent event = shadowOf(app).getNextStartedActivity();
        Intent scene = shadowOf(app).getNextStartedActivity();
        assertEquals(asList("home", "{\"a\":1}"), asList(scene.getStringExtra(Cocos.PARAM_SCENE_NAME), scene.getStringExtra(Cocos.PARAM_SCENE_EXTRA)));
        assertEquals(asList("ping", "{}"), asList(event.getStringExtra(Cocos.PARAM_EVENT_NAME), event.getStringExtra(Cocos.PARAM_EVENT_EXTRA)));
        // Building the activity from the scene intent registers it with Core's UI under COCOS_VID.
        ActivityController<CocosActivity> cocos = Robolectric.buildActivity(CocosActivity.class, scene).setup();
        assertSame(cocos.get(), core.getUi().getView(CocosActivity.COCOS_VID));
        run("Cocos.sendEvent('ping', '{\"b\":2}')");
        // The test waits for a task queued on the GL thread after the event, so the earlier queued
        // work has run before the log file is read.
        CountDownLatch gl = new CountDownLatch(1);
        cocos.get().runOnGLThread(gl::countDown);
        assertTrue(gl.await(5, TimeUnit.SECONDS));
        String[] heard = read(files[3]).split("\n");
        // Four lines: the config event, the init event, the scene's extra with sceneName added,
        // and the second event's extra with its name added.
        assertEquals(4, heard.length);
        assertEquals("initBugoConfig", new JSONObject(heard[0]).getString("event"));
        assertEquals("demo_app", new JSONObject(heard[0]).getString("app_id"));
        JSONObject init = new JSONObject(heard[1]);
        assertEquals(asList("initCocos", AssetsManager.getInstance().getRootPath(), cocosRoot, "3.7.9"),
                asList(init.get("event"), init.get("bugoRoot"), init.get("cocosRoot"), init.get("cocosVersion")));
        assertEquals("{\"a\":1,\"sceneName\":\"home\"}", heard[2]);
        assertEquals("{\"b\":2,\"event\":\"ping\"}", heard[3]);

        // main is replaced so that calls from the bridge land in got.
        run("main = function(...) got = {...} end");
        // Arguments and their type descriptors are split on '::'. callSdkLua calls main with the
        // event name, the Cocos view id, then the arguments.
        CocosBridge.callSdkLua("tap", "x::y", STRING + "::" + STRING);
        // Runs Common.copyText with 'copied'; the clipboard check below confirms it.
        CocosBridge.callSdkNative("Common", "copyText", "copied", STRING);
        TestSupport.idle();
        assertEquals(asList("tap", CocosActivity.COCOS_VID, "x", "y"), run("return table.unpack(got)"));
        // An empty argument string and an empty signature mean no arguments; parentCenter ends
        // with main called on a single route path.
        CocosBridge.callSdkNative("Game", "parentCenter", "", "");
        TestSupport.idle();
        assertEquals(asList("/parent_control/open_parent_control"), run("return table.unpack(got)"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText());

        // The recorder logs lifecycle callbacks by method name; tearing down the Cocos activity
        // must report exactly one onActivityStopped.
        app.registerActivityLifecycleCallbacks(recorder(Application.ActivityLifecycleCallbacks.class));
        cocos.pause().stop().saveInstanceState(new Bundle()).destroy();
        assertEquals(1, Collections.frequency(calls, "onActivityStopped"));
        // Removed so the Cocos root holds none of this test's files afterwards.
        for (File file : files) {
            file.delete();
        }
    }
}
