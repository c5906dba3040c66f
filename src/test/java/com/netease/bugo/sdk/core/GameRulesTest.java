/*
 * Checks the SDK's core rules under Robolectric without a bound service: AIDL stubs against their
 * proxies, config parsing with channel overrides, the Game's one-shot callbacks, click throttling,
 * status forwarding and overlay change detection. Every stub method logs its own name and
 * arguments into calls through rec, so a direct call and a proxied call can be compared entry by
 * entry. game() puts a Core in Core's static instance whose sendMsg only appends to sent, and
 * tests read what the Game would have sent from there. tearDown resets the Rx handlers and
 * installs a new Core through TestSupport, so no test sees another's Game state.
 */
package com.netease.bugo.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.IBinder;

import com.netease.bugo.sdk.AdService;
import com.netease.bugo.sdk.ChannelService;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.Game;
import com.netease.bugo.sdk.IAIDLBugoCallback;
import com.netease.bugo.sdk.IBugoSDK;
import com.netease.bugo.sdk.IDeviceCallback;
import com.netease.bugo.sdk.LoginCallback;
import com.netease.bugo.sdk.TestSupport;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * Shared log filled by rec from every stub below; roundTrip clears it before each direct and
     * each proxied call.
     */
    private final List<Object> calls = new ArrayList<>();
    /**
     * Each message the substituted Core receives, as the event name followed by Arrays.toString of
     * its arguments, for example "auth[1]".
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Installed as the computation scheduler in game(), so time-based rules only see time move
     * when a test calls advanceTimeTo.
     */
    private final TestScheduler scheduler = new TestScheduler();

    private void rec(Object... args) {
        // Frame 1 is the stub method that called rec, so ad.onEvent(3, "s4") logs "onEvent", 3,
        // "s4" and the log also shows which method ran.
        calls.add(new Throwable().getStackTrace()[1].getMethodName());
        calls.addAll(Arrays.asList(args));
    }

    private final IAIDLBugoCallback.Stub callback = new IAIDLBugoCallback.Stub() {
        public void onGetMessage(String d) { rec(d); }
    };
    private final ChannelService.ChannelCallback channel = new ChannelService.ChannelCallback() {
        public void onResult(int c, String m, String d) { rec(c, m, d); }
    };
    private final IDeviceCallback.PointServiceStub device = new IDeviceCallback.PointServiceStub() {
        // Fixed non-null return values, so roundTrip's comparison of results checks that return
        // values survive the parcel too.
        public String getPointSdk() { rec(); return "xiaomi"; }
        public boolean isLoginBeforePay() { rec(); return true; }
        public void login(int t, ChannelService c) { rec(t, c); }
        public void logout(ChannelService c) { rec(c); }
        public boolean isLogined() { rec(); return true; }
        public void pay(String e, ChannelService c) { rec(e, c); }
        public void invoke(String m, String e, ChannelService c) { rec(m, e, c); }
        public void callMethod(String n, String a, ChannelService c) { rec(n, a, c); }
    };
    private final AdService.Stub ad = new AdService.Stub() {
        public void onEvent(int id, String msg) { rec(id, msg); }
        public void showCountDown(String n) { rec(n); }
        public void closeCountDown() { rec(); }
        public void updateMask(boolean v, int c) { rec(v, c); }
        public void updateEntry(boolean s, String id) { rec(s, id); }
        public void updateTip(boolean s, String t) { rec(s, t); }
        public void updateProbation(boolean s) { rec(s); }
        public void showMessage(IAIDLBugoCallback c, String t, String u, String r, int e) { rec(c, t, u, r, e); }
        public void showMedal(IAIDLBugoCallback c, String t, String m, int id) { rec(c, t, m, id); }
        public void showNotice(String a, int d, int an) { rec(a, d, an); }
        public void shutDown() { rec(); }
        public void showProbationTimeTip(String t) { rec(t); }
        public void closeProbationTimeTip() { rec(); }
        public void loadAd(String s) { rec(s); }
        public void showAd(IAIDLBugoCallback c, String s) { rec(c, s); }
        public void close() { rec(); }
        public void showSnackbar(IAIDLBugoCallback c, String v, String t, String ct, int d) { rec(c, v, t, ct, d); }
        public void closeView() { rec(); }
        public void updateDisplay(String j) { rec(j); }
    };
    /**
     * Stubs that only record let the round trip compare arguments without any SDK logic running.
     */
    private final IBugoSDK.Stub sdk = new IBugoSDK.Stub() {
        public void registerCallback(IAIDLBugoCallback c) { rec(c); }
        public void registerCallbackWithType(int t, IAIDLBugoCallback c) { rec(t, c); }
        public void initialize() { rec(); }
        public void shutdown() { rec(); }
        public void sendRequest(String t, IAIDLBugoCallback c) { rec(t, c); }
        public void attachServices(AdService a, IDeviceCallback p) { rec(a, p); }
        public void setUserData(int n) { rec(n); }
        public void setChannel(String c) { rec(c); }
        public void logEvent(String t) { rec(t); }
        public void requestWithParams(String a, String p, IAIDLBugoCallback c) { rec(a, p, c); }
        public void notifyEvent(String e) { rec(e); }
    };

    /** The binder as another process sees it: no local interface, so asInterface gives the Proxy. */
    private static IBinder remote(final IBinder binder) {
        // Every IBinder call goes to the real binder except queryLocalInterface, which returns
        // null, so asInterface cannot hand back the stub and must build a Proxy that marshals
        // through transact.
        return (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (p, m, a) -> m.getName().equals("queryLocalInterface") ? null : m.invoke(binder, a));
    }

    /**
     * n makes each argument distinct, so swapped arguments show up; with n = 4 a String is "s4".
     * Primitives cannot be null, so in the null pass ints stay n and booleans turn false; any type
     * not matched falls through to device.
     */
    private Object sample(Class<?> type, int n, boolean nulls) {
        if (type == int.class) return n;
        if (type == boolean.class) return !nulls;
        if (nulls) return null;
        if (type == String.class) return "s" + n;
        if (type == IAIDLBugoCallback.class) return callback;
        if (type == ChannelService.class) return channel;
        if (type == AdService.class) return ad;
        return device;
    }

    /** Each method, with values and with nulls, does through the Proxy what it does on the Stub. */
    private void roundTrip(Class<?> type, Object stub, Object proxy) throws Exception {
        // If asInterface had returned the stub itself, the comparison below would pass without
        // testing any marshalling.
        assertNotSame(stub, proxy);
        int n = 0;
        for (Method m : type.getDeclaredMethods()) {
            for (boolean nulls : new boolean[]{false, true}) {
                Object[] args = new Object[m.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    // n grows across all methods and both passes, so no two arguments in a run
                    // share a value.
                    args[i] = sample(m.getParameterTypes()[i], ++n, nulls);
                }
                calls.clear();
                // The stub is called first to capture the expected log, then the log is cleared so
                // the proxied call's entries can be compared alone, both for the result and for
                // the recorded name and arguments.
                Object direct = m.invoke(stub, args);
                List<Object> want = new ArrayList<>(calls);
                calls.clear();
                assertEquals(direct, m.invoke(proxy, args));
                assertEquals(want, calls);
            }
        }
    }

    @Test
    public void proxyCallsArriveAtTheirStubWithTheSameArguments() throws Exception {
        // Each of the five AIDL interfaces is checked with its own Stub, so every generated Proxy
        // is covered.
        roundTrip(IBugoSDK.class, sdk, IBugoSDK.Stub.asInterface(remote(sdk)));
        roundTrip(AdService.class, ad, AdService.Stub.asInterface(remote(ad)));
        roundTrip(IDeviceCallback.class, device, IDeviceCallback.PointServiceStub.asInterface(remote(device)));
        roundTrip(ChannelService.class, channel, ChannelService.ChannelCallback.asInterface(remote(channel)));
        roundTrip(IAIDLBugoCallback.class, callback, IAIDLBugoCallback.Stub.asInterface(remote(callback)));
    }

    @Test
    public void configParsesTheAssetAndTakesChannelOverrides() {
        BugoConfig config = new BugoConfig(RuntimeEnvironment.getApplication());
        // Expected values come from the app's bugo.config asset; the numeric and boolean fields
        // are joined as strings so one assertion covers all eight.
        assertEquals("demo_app demo_key wx_demo 1100000001 wb_demo 1 1 false",
                String.join(" ", config.getAppId(), config.getAppKey(), config.getWechatAppId(), config.getQQAppId(),
                        config.getWeiboAppId(), "" + config.getClientType(), "" + config.getScreenDirection(),
                        "" + config.isShowLaunchScreen()));
        assertEquals("5000000000001", config.getPointInfo("xiaomi").optString("channelAppKey"));
        // A channel with no point entry yields null rather than an empty object.
        assertNull(config.getPointInfo("huawei"));

        // A channel without an override leaves the WeChat id alone; a matching channel replaces it
        // while the QQ id keeps its base value, so overrides apply field by field.
        config.updateChannel("huawei");
        assertEquals("wx_demo", config.getWechatAppId());
        config.updateChannel("xiaomi_app");
        assertEquals("wx_xiaomi 1100000001", config.getWechatAppId() + " " + config.getQQAppId());

        // Ad config only exists once a channel with an ad entry has been chosen.
        config.updateAdChannel("huawei");
        assertFalse(config.isAdConfigExist());
        config.updateAdChannel("xiaomi");
        assertEquals("ad_demo ad_key", config.getAdAppId() + " " + config.getAdAppKey());
        assertTrue(config.isAdConfigExist());

        // no bugo.config: the defaults stay and the overrides do nothing
        BugoConfig none = new BugoConfig(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        none.updateChannel("xiaomi");
        none.updateAdChannel("xiaomi");
        // Without the asset, the ids stay null, screen direction 1, launch screen shown and no ad
        // config, even after both overrides.
        assertEquals("null null 1 true false", none.getAppId() + " " + none.getWechatAppId() + " "
                + none.getScreenDirection() + " " + none.isShowLaunchScreen() + " " + none.isAdConfigExist());
    }

    /** A Core whose Game sends its messages here instead of to Lua. */
    private Game game() throws Exception {
        // The scheduler handler is set before init so any Rx timer created from here on runs on
        // the test scheduler; the media info provider lets the shadow MediaPlayer accept any data
        // source.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        BugoSDK.getInstance().init(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Core core = new Core() {
            @Override
            public Object[] sendMsg(String event, Object[] args) {
                sent.add(event + Arrays.toString(args));
                return null;
            }
        };
        // Replacing the private static instance makes Core.getInstance return this core, so the
        // Game it builds sends into sent.
        Field instance = Core.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, core);
        return core.getGame();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        TestSupport.newCore();
    }

    /**
     * Tags each result with a name so one list shows which callback got what.
     */
    private BugoCallback into(final List<String> got, final String name) {
        return msg -> got.add(name + ":" + msg);
    }

    @Test
    public void authCompleteReachesEveryWaitingCallbackOnce() throws Exception {
        Game game = game();
        List<String> got = new ArrayList<>();
        game.auth(1, into(got, "a"));
        // A null callback still sends the auth message, as the three entries in sent show.
        game.auth(2, null);
        game.auth(3, into(got, "b"));
        assertEquals("[auth[1], auth[2], auth[3]]", sent.toString());
        game.authComplete("ok");
        // The second completion finds no waiting callbacks, so each non-null callback gets "ok"
        // once and "again" is never delivered.
        game.authComplete("again");
        assertEquals("[a:ok, b:ok]", got.toString());
    }

    @Test
    public void commonAndLoginCallbacksFireOnce() throws Exception {
        Game game = game();
        List<String> got = new ArrayList<>();
        game.call("Common.f", "x", into(got, "c"));
        game.call("Common.g", "y", null);
        // The regex keeps the last argument of the first message, which is the generated callback
        // id; a null callback sends null in its place.
        String id = sent.get(0).replaceAll(".*, (.*)]", "$1");
        assertEquals("[Common.f[x, " + id + "], Common.g[y, null]]", sent.toString());
        // A null id returns code -1 with a message; a second answer on an id already used returns
        // [0, null] but does not call the callback again.
        assertEquals("[-1, callback id is null]", Arrays.toString(game.commonCallback(null, "r")));
        game.commonCallback(id, "r1");
        assertEquals("[0, null]", Arrays.toString(game.commonCallback(id, "r2")));
        assertEquals("[c:r1]", got.toString());

        LoginCallback login = new LoginCallback() {
            public void onCancel() { got.add("cancel"); }
            public void onFailure(int code, String msg) { got.add("fail:" + code + msg); }
            public void onSuccess(String msg) { got.add("ok:" + msg); }
        };
        got.clear();
        // Trace: the fail reaches the first login and uses it up, so the following success is
        // dropped; autoLogin is cancelled once and the second cancel finds nothing; the last login
        // gets the success and the late fail is dropped.
        game.login(login);
        game.loginFail(7, "m");
        game.loginSuccess("{}");
        game.autoLogin(login);
        game.loginCancel();
        game.loginCancel();
        game.login(login);
        game.loginSuccess("{\"id\":\"u1\",\"name\":\"n1\"}");
        game.loginFail(8, "late");
        assertEquals("[fail:7m, cancel, ok:{\"id\":\"u1\",\"name\":\"n1\"}]", got.toString());
        // Messages 2 to 4 are the three login requests; the regex strips null and brackets,
        // leaving manual, automatic and manual again.
        assertEquals("manual_login|sdk_login|manual_login", sent.subList(2, 5).toString().replaceAll("null|\\[|]", "").replace(", ", "|"));
    }

    @Test
    public void marketClicksAreThrottledFor500Ms() throws Exception {
        Game game = game();
        List<String> got = new ArrayList<>();
        // Trace of the 500 ms window: 0 opens, 200 is inside it and dropped, 600 opens again, 1000
        // is only 400 after 600 and dropped, so two messages are sent.
        for (int ms : new int[]{0, 200, 600, 1000}) {
            scheduler.advanceTimeTo(ms, TimeUnit.MILLISECONDS);
            game.gotoMarket("t" + ms, into(got, "m" + ms));
            TestSupport.idle();
        }
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).startsWith("open_game_center[t0, ") && sent.get(1).startsWith("open_game_center[t600, "));
    }

    @Test
    public void onlyStatusChangesAreForwarded() throws Exception {
        Game game = game();
        // Repeats are dropped: GAME, GAME, BACKEND, BACKEND, GAME gives three messages; the first
        // GAME is forwarded, so the starting state is not GAME.
        for (int status : new int[]{Game.STATUS_GAME, Game.STATUS_GAME, Game.STATUS_BACKEND, Game.STATUS_BACKEND, Game.STATUS_GAME}) {
            game.updateBackgroundStatus(status);
        }
        TestSupport.idle();
        assertEquals("[/app/update_background_status[1], /app/update_background_status[2], /app/update_background_status[1]]", sent.toString());
    }

    @Test
    public void overlaysReportOnlyChanges() {
        MaskOverlay mask = new MaskOverlay();
        EntryOverlay entry = new EntryOverlay();
        ProbationHelper probation = new ProbationHelper();
        TipController tip = new TipController();
        StringBuilder s = new StringBuilder();
        // Each update returns true only when the visible state changes. Mask: hidden matches the
        // start, showing is a change, the same colour is not, a new colour is, hiding is.
        s.append(mask.updateMask(false, 0)).append(mask.updateMask(true, 1)).append(mask.updateMask(true, 1))
                .append(mask.updateMask(true, 2)).append(mask.updateMask(false, 2)).append(' ');
        // For the entry, a new id while already shown is not a change; hiding with null is.
        s.append(entry.updateVisibility(false, "u")).append(entry.updateVisibility(true, "u"))
                .append(entry.updateVisibility(true, "v")).append(entry.updateVisibility(false, null)).append(' ');
        s.append(probation.update(false)).append(probation.update(true)).append(probation.update(true))
                .append(probation.update(false)).append(' ');
        // For the tip, new text while shown is a change, but new text while hidden is not, so the
        // final call returns false.
        s.append(tip.update(false, "a")).append(tip.update(true, "a")).append(tip.update(true, "a"))
                .append(tip.update(true, "b")).append(tip.update(false, "b")).append(tip.update(false, "c"));
        assertEquals("falsetruefalsetruetrue falsetruefalsetrue falsetruefalsetrue falsetruefalsetruetruefalse",
                s.toString());
    }
}
