/*
 * Drives the SDK end to end from the game's side under Robolectric. setUp resets BugoManager's
 * instance fields, installs a Core that logs each message and still handles it, starts BugoService
 * and registers a wrapping binder for it, then launches the game activity. The wrapper logs each
 * transaction code and, for code 7, the last int of its parcel, so tests can check which binder
 * calls crossed and in what order. After connect(), tests play the service's part through the
 * AdService bridge held by Core and inspect views, dialogs, answers and sent.
 */
package com.netease.bugo.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.sdk.AdService;
import com.netease.bugo.sdk.ChannelService;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.IAIDLBugoCallback;
import com.netease.bugo.sdk.IDeviceCallback;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.TestSupport;
import com.netease.bugo.sdk.open.BugoApi;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.FontManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game side as a game uses it: BugoApi.init from an activity, BugoService's binder bound (seen
 * through a binder that is not local, as from another process), and the SDK side's calls on the
 * AdService it was handed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSideTest {
    /**
     * Installed as the computation scheduler in setUp; flush advances it by a second so pending
     * timers fire.
     */
    private final TestScheduler scheduler = new TestScheduler();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Codes passed to transact on the wrapped binder, in call order.
     */
    private final List<Integer> transactions = new ArrayList<>();
    /**
     * Last int of each parcel sent with transaction code 7.
     */
    private final List<Integer> userData = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();
    /**
     * Event ids handed to the listener given to BugoApi.init.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * Strings passed to both callback and channel, so one list keeps the order across them.
     */
    private final List<String> answers = new ArrayList<>();
    private final IAIDLBugoCallback.Stub callback = new IAIDLBugoCallback.Stub() {
        public void onGetMessage(String msg) { answers.add(msg); }
    };
    private final ChannelService.ChannelCallback channel = new ChannelService.ChannelCallback() {
        public void onResult(int code, String msg, String data) { answers.add(code + " " + msg + " " + data); }
    };
    /**
     * Saved because connecting installs CrashHandler as the default handler, which tearDown must
     * undo.
     */
    private Thread.UncaughtExceptionHandler crashHandler;
    private ActivityController<Activity> gameController;
    private Activity game;
    private AdService bridge;

    /**
     * Lets the show and close lambdas call bridge methods that throw checked exceptions.
     */
    private interface Call {
        void run() throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // A newly constructed BugoManager supplies constructor-state values; copying its instance
        // fields onto the singleton gives each test a clean manager, leaving static fields and
        // serviceCallback as they are.
        Constructor<BugoManager> constructor = BugoManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        BugoManager fresh = constructor.newInstance();
        for (Field f : BugoManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("serviceCallback")) {
                f.setAccessible(true);
                f.set(BugoManager.getInstance(), f.get(fresh));
            }
        }
        Field instance = Core.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new Core() {
            @Override
            public Object[] sendMsg(String event, Object[] args) {
                sent.add(event + Arrays.toString(args));
                // The real sendMsg still runs, so logging does not change what the SDK does with
                // the message.
                return super.sendMsg(event, args);
            }
        });
        Intent intent = new Intent(app, BugoService.class);
        // The binder comes from a created service's onBind, as Android would return it.
        final IBinder binder = Robolectric.buildService(BugoService.class, intent).create().get().onBind(intent);
        IBinder remote = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class}, (p, m, a) -> {
            if (m.getName().equals("queryLocalInterface")) {
                return null;
            }
            if (m.getName().equals("transact")) {
                transactions.add((Integer) a[0]);
                if ((Integer) a[0] == 7) {
                    Parcel data = (Parcel) a[1];
                    // The final four bytes of the parcel are read as an int, so only the last
                    // value written is recorded.
                    data.setDataPosition(data.dataSize() - 4);
                    userData.add(data.readInt());
                }
            }
            // Every call is forwarded unchanged, so the wrapper only observes.
            return m.invoke(binder, a);
        });
        // Binding to BugoService's component now delivers the wrapper rather than the local
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), remote);
        // The "bi" extra on the launch intent later shows up as the last entry of the start info.
        gameController = Robolectric.buildActivity(Activity.class, new Intent().putExtra("bi", "launch-tag")).setup();
        game = gameController.get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        MiCommplatform.setAccount(null);
        FontManager.getInstance().setFontPath(null);
        TestSupport.newCore();
    }

    private void connect() {
        // Only event ids are kept; their parameters are ignored.
        BugoApi.init(new BugoConfig(game), (id, param) -> events.add(id));
        flush();
        // The bridge is read after the flush because the service connection is only delivered once
        // the looper runs.
        bridge = Core.getInstance().getBridge();
    }

    /** Lets the timers run out, then the main looper. */
    private void flush() {
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
        TestSupport.idle();
    }

    /** Creates each activity the app started, as Android would. */
    private void launchStarted() {
        // Robolectric records started activities without creating them, so this drains the queue
        // and creates each one; intents without a component are skipped, and the looper idles
        // after each.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                try {
                    Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            TestSupport.idle();
        }
    }

    private ViewGroup decor() {
        return (ViewGroup) game.getWindow().getDecorView();
    }

    private View top() {
        // New overlays are added last to the decor view, so the last child is the newest.
        return decor().getChildAt(decor().getChildCount() - 1);
    }

    @Test
    public void connectingAttachesTheGameSideAndStartsItsServices() {
        connect();
        // Connecting makes these five binder calls in this order, with 1 as the value sent with
        // transaction 7 and event 10 reported to the game.
        assertEquals(Arrays.asList(6, 3, 7, 8, 9), transactions);
        assertEquals(Arrays.asList(1), userData);
        assertEquals(Arrays.asList(10), events);
        assertEquals("[0, null, launch-tag]", Arrays.toString(Core.getInstance().getCommon().getStartInfo()));
        assertEquals("demo_app 2882303761500000001 test", PointSDK.getInstance().getPropString("ddlAppId") + " "
                + PointSDK.getInstance().getPropString("channelAppId") + " " + PointSDK.getInstance().getPropString("pointEnv"));
        // init replaces the default uncaught exception handler.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void apiRequestsAreAnsweredByTheSdk() throws Exception {
        connect();
        // A channel account is set so the channel login finishes successfully once its activity is
        // created.
        MiCommplatform.setAccount(new MiAccountInfo("u1", "s1"));
        BugoApi.login(msg -> answers.add(msg));
        // Login and auth each start an activity that must be created before they can answer.
        launchStarted();
        BugoApi.auth(0, msg -> answers.add(msg));
        launchStarted();
        BugoApi.call("Common.resourceIsExist", "bugo.config", msg -> answers.add(msg));
        BugoApi.showMarketWithCallBack("template", msg -> answers.add(msg));
        BugoApi.rate();
        flush();
        JSONObject login = new JSONObject(answers.get(0));
        assertEquals("0 u1", login.getInt("code") + " " + new JSONObject(login.getString("msg")).getString("id"));
        // Answer 1 is the auth result; answer 2 is resourceIsExist's [0, null, true] because the
        // config asset exists.
        assertEquals(Arrays.asList("eyJ1aWQiOiJ1MSIsInNlc3Npb24iOiJzMSJ9", "[0,null,true]"), answers.subList(1, 3));
        // rate sends a message with null arguments; the market call sends the template name first.
        assertTrue(sent.contains("_rate[null, null]") && sent.stream().anyMatch(s -> s.startsWith("open_game_center[template, ")));
    }

    @Test
    public void eventsReachTheGameExceptTheFontPath() throws Exception {
        connect();
        File dir = new File(app.getCacheDir(), "font");
        // The font file must exist under the given directory for the font to be picked up.
        assertTrue(new File(dir, "fnt").mkdirs() && new File(dir, "fnt/fzltyjt_zc.ttf").createNewFile());
        // Event -100 carries the font directory and is not passed on to the game, while event 7
        // is, so events becomes [10, 7].
        bridge.onEvent(-100, dir.getPath());
        bridge.onEvent(7, "seven");
        assertEquals(Arrays.asList(10, 7), events);
        TextView text = new TextView(game);
        Object before = text.getTypeface();
        FontManager.getInstance().applyFont(text);
        // After the font path is set, applyFont gives the view a different typeface object.
        assertNotSame(before, text.getTypeface());
    }

    @Test
    public void overlaysFollowTheServiceAndTheEntryClickReachesIt() throws Exception {
        connect();
        // The bridge calls are posted, so nothing appears until the flush.
        bridge.updateMask(true, 0xFF112233);
        bridge.updateEntry(true, null);
        bridge.updateTip(true, "20:00");
        bridge.updateProbation(true);
        flush();
        assertEquals(0xFF112233, ((ColorDrawable) game.findViewById(R.id.bugo_mask).getBackground()).getColor());
        assertEquals("游戏时间至 20:00", ((TextView) game.findViewById(R.id.bugo_tip)).getText().toString());
        assertTrue(game.findViewById(R.id.bugo_probation).isShown());
        ImageView entry = game.findViewById(R.id.bugo_entry);
        // Two clicks give a single click message.
        entry.performClick();
        entry.performClick();
        TestSupport.idle();
        assertEquals(1, sent.stream().filter(s -> s.equals("/commonActivityEnter/click[null, null]")).count());

        // Hiding removes each overlay view, so findViewById returns null rather than a hidden
        // view.
        bridge.updateMask(false, 0);
        bridge.updateEntry(false, null);
        bridge.updateTip(false, null);
        bridge.updateProbation(false);
        flush();
        for (int id : new int[]{R.id.bugo_mask, R.id.bugo_entry, R.id.bugo_tip, R.id.bugo_probation}) {
            assertNull(game.findViewById(id));
        }
    }

    @Test
    public void countDownAndProbationDialogsShowAndClose() throws Exception {
        connect();
        // Each pair shows a dialog and then closes it, checked the same way.
        Call[][] pairs = {
                {() -> bridge.showCountDown("Tom"), () -> bridge.closeCountDown()},
                {() -> bridge.showProbationTimeTip("21:30"), () -> bridge.closeProbationTimeTip()}};
        for (Call[] pair : pairs) {
            pair[0].run();
            TestSupport.idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The message must contain the argument passed to the show call.
            assertTrue(shadowOf(dialog).getMessage().toString().matches(".*(Tom|21:30).*"));
            pair[1].run();
            TestSupport.idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void messagesAndSnackbarsAnswerClickAndDismiss() throws Exception {
        connect();
        bridge.showMessage(callback, "tag", "https://example.com/m", "https://example.com/go", 0);
        TestSupport.idle();
        ViewGroup message = (ViewGroup) top();
        // The message view has the WebView first and its clickable action second.
        WebView web = (WebView) message.getChildAt(0);
        assertEquals("https://example.com/m", shadowOf(web).getLastLoadedUrl());
        bridge.updateDisplay("{\"a\":1}");
        TestSupport.idle();
        // updateDisplay is passed into the page as a javascript call on the shown message.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:bugoBridge.run(\"updateDisplay\""));
        // Clicking opens the target URL and removes the message, answering click then dismiss.
        message.getChildAt(1).performClick();
        assertEquals("https://example.com/go", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(-1, decor().indexOfChild(message));

        // A duration of 1000 closes the message on its own after one second; the next message is
        // closed by closeView, each adding one dismiss.
        bridge.showMessage(callback, "tag", "https://example.com/m", null, 1000);
        TestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bridge.showMessage(callback, "tag", "https://example.com/m", null, 0);
        TestSupport.idle();
        bridge.closeView();
        TestSupport.idle();
        assertEquals("[click, dismiss, dismiss, dismiss]", answers.toString());

        answers.clear();
        // The bar's first two children show the title and body.
        bridge.showSnackbar(callback, "view", "Title", "Body", 0);
        TestSupport.idle();
        ViewGroup bar = (ViewGroup) top();
        assertEquals("Title Body", ((TextView) bar.getChildAt(0)).getText() + " " + ((TextView) bar.getChildAt(1)).getText());
        bar.performClick();
        bridge.showSnackbar(callback, "view", "Title", "Again", 0);
        TestSupport.idle();
        bridge.close();
        TestSupport.idle();
        // The snackbar run gives one click and two dismissals, and the first bar is gone from the
        // decor.
        assertEquals("[click, dismiss, dismiss]", answers.toString());
        assertEquals(-1, decor().indexOfChild(bar));
    }

    @Test
    public void medalAndNoticeShowOnTheGameScreen() throws Exception {
        connect();
        bridge.showMedal(callback, "tag", "Well done", 5000);
        TestSupport.idle();
        assertEquals("Well done", ((TextView) game.findViewById(R.id.ddl_content)).getText().toString());
        // Clicking the wrapper removes the medal and answers click then dismiss.
        game.findViewById(R.id.ddl_wrapper).performClick();
        assertNull(game.findViewById(R.id.ddl_content));
        assertEquals("[click, dismiss]", answers.toString());

        bridge.showNotice("Notice text", 2000, 0);
        flush();
        TextView notice = (TextView) top();
        assertEquals("Notice text", notice.getText().toString());
        // The notice leaves the decor once its 2000 ms duration has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-1, decor().indexOfChild(notice));

        // With the game activity destroyed there is no screen, so the medal is not shown and no
        // answer is added.
        gameController.pause().stop().destroy();
        bridge.showMedal(callback, "tag", "No screen", 5000);
        TestSupport.idle();
        assertEquals("[click, dismiss]", answers.toString());
    }

    @Test
    public void adEventsComeThroughTheAdSdk() throws Exception {
        Bundle meta = new Bundle();
        // The padded value still selects the ad channel for this test.
        meta.putString("BUGO_AD_CHANNEL", " xiaomi ");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        connect();
        // showAd is called once before loadAd and once after; the codes from all answers are
        // compared in order.
        bridge.showAd(callback, "slot");
        TestSupport.idle();
        bridge.loadAd("slot");
        bridge.showAd(callback, "slot");
        TestSupport.idle();
        List<Integer> codes = new ArrayList<>();
        for (String answer : answers) {
            codes.add(new JSONObject(answer).getInt("code"));
        }
        assertEquals(Arrays.asList(1, 2, 4, 5, 7, 2, 8), codes);
    }

    @Test
    public void activeCountFollowsActivitiesStartedAndStopped() {
        connect();
        // The other activity starts while the game runs; both then stop, the other comes back and
        // stops again, and a new activity starts.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        gameController.pause().stop();
        other.pause().stop();
        other.restart().resume();
        other.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        TestSupport.idle();
        assertEquals("back through another activity", Arrays.asList(1, 1, 0, 1, 0, 1), userData);
        // substring(29) drops the 29-character message name, leaving the status list, which
        // alternates as the app goes to the background and back.
        assertEquals(Arrays.asList("[1]", "[2]", "[1]", "[2]", "[1]"), Arrays.asList(sent.stream()
                .filter(s -> s.startsWith("/app/update_background_status")).map(s -> s.substring(29)).toArray()));
    }

    @Test
    public void maskCoversTheGameAndEachActivityStartedLater() throws Exception {
        connect();
        // The mask set before another activity starts must also cover that activity.
        bridge.updateMask(true, 0xFF000001);
        flush();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        for (Activity activity : new Activity[]{game, other}) {
            assertEquals(0xFF000001, ((ColorDrawable) activity.findViewById(R.id.bugo_mask).getBackground()).getColor());
        }
    }

    @Test
    public void callsBeforeTheServiceConnectsAreDropped() {
        // Calls before init and before the connection is made get no answer; only init's five
        // transactions cross.
        BugoApi.call("Common.resourceIsExist", "bugo.config", msg -> answers.add(msg));
        BugoApi.init(new BugoConfig(game), null);
        BugoApi.login(msg -> answers.add(msg));
        BugoApi.auth(1, msg -> answers.add(msg));
        flush();
        assertEquals(Arrays.asList(6, 3, 7, 8, 9), transactions);
        assertEquals("[]", answers.toString());
    }

    @Test
    public void pointServiceAnswersThroughTheChannelSdk() throws Exception {
        connect();
        IDeviceCallback point = Core.getInstance().getPointBridge();
        // Before any login the point bridge reports no logged-in user.
        assertEquals("xiaomi true false", point.getPointSdk() + " " + point.isLoginBeforePay() + " " + point.isLogined());
        MiCommplatform.setAccount(new MiAccountInfo("u1", "s1"));
        point.login(0, channel);
        launchStarted();
        assertTrue(point.isLogined());
        point.logout(channel);
        assertFalse(point.isLogined());
        point.pay("{\"order_id\":\"o1\",\"price\":6.9}", channel);
        launchStarted();
        // Text that is not JSON answers 1000 with the parse error message; invoke and callMethod
        // answer 1002 on this channel.
        point.pay("not json", channel);
        point.invoke("findOrder", "o1", channel);
        point.callMethod("addPushTokenListener", null, channel);
        assertEquals(Arrays.asList("0 null eyJ1aWQiOiJ1MSIsInNlc3Npb24iOiJzMSJ9", "0 null null", "1001 Pay cancel null",
                "1000 Value not of type java.lang.String cannot be converted to JSONObject null",
                "1002 渠道不支持该服务 null", "1002 渠道不支持该服务 null"), answers);
    }
}
