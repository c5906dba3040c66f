/*
 * Robolectric tests for the Account and Pay Lua modules and the channel SDK beneath them. setUp
 * initialises BugoSDK, writes MAIN into the bundle folder and calls start, which builds a new Core
 * with a PointServiceImpl as its channel bridge. Tests send Lua text through sendMsg, read a
 * call's immediate results with call, and wait for the asynchronous answer with got. Channel login
 * and pay finish only once runSdkActivity runs the SDKActivity they asked for. tearDown resets the
 * static MiCommplatform and OnePassSdk values that tests change.
 */
package com.netease.bugo.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.pointsdk.common.SDKActivity;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.pointsdk.impl.ErrorProcess;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.TestSupport;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.core.PointServiceImpl;
import com.netease.bugo.sdk.login.AuthCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.ui.QQLoginActivity;
import com.netease.bugo.sdk.util.FileUtils;
import com.netease.loginapi.URSdk;
import com.netease.urs.android.sfl.OnePassSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Account and Pay as the bundle's scripts call them: a test main script runs the Lua text it is
 * sent, and its global cb keeps what a callback received (receiver first) as text in got.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPayTest {
    /**
     * s turns a table into sorted 'k=v' pairs inside braces, so maps compare as stable text, and
     * str joins any number of values with commas, keeping nils through table.pack. On the init
     * event MAIN does nothing; any other event text is compiled and run.
     */
    private static final String MAIN = "local function s(v) if type(v) ~= 'table' then return tostring(v) end\n"
            + "local t = {} for k, x in pairs(v) do t[#t + 1] = k .. '=' .. s(x) end\n"
            + "table.sort(t) return '{' .. table.concat(t, ' ') .. '}' end\n"
            + "function str(...) local t = table.pack(...) for i = 1, t.n do t[i] = s(t[i]) end return table.concat(t, ',') end\n"
            + "function cb(...) got = str(...) end\n"
            + "local ev = ... if ev ~= 'init' then return load(ev)() end";

    private Application app;
    private ActivityController<Activity> game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BugoSDK.getInstance().init(app);
        File bundle = new File(app.getFilesDir(), "bundle");
        bundle.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(bundle, "main.lua"))) {
            out.write(MAIN.getBytes(StandardCharsets.UTF_8));
        }
        start(new BugoConfig(app));
        game = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        game.destroy();
        MiCommplatform.setAccount(null);
        MiCommplatform.setPayResult(-1000);
        OnePassSdk.setCarrierMobile(null);
    }

    /** The game side's channel bridge attached, then Core and its modules set up from config. */
    private static void start(BugoConfig config) {
        PointServiceImpl point = new PointServiceImpl();
        // The bridge is configured first, then attached, then Core is initialised and only after
        // that are the modules built. The handler is null, so no events are recorded.
        point.configurePoint(config);
        Core core = TestSupport.newCore();
        core.setBridges(null, point);
        core.init(config, null);
        core.initModules();
    }

    private static Object lua(String code) {
        // Only the first result is kept.
        return Core.getInstance().sendMsg(code, null)[0];
    }

    /** A call made from Lua; its immediate results as text. */
    private static String call(String code) {
        // got is cleared first so that got() waits for this call's answer and not an older one.
        // The immediate results are joined by str, for example '0,nil' for status 0 with no
        // message.
        return (String) lua("got = nil return str(" + code + ")");
    }

    /** What cb received, once it has. */
    private static String got() throws InterruptedException {
        String r;
        // Polls up to 200 times, idling the main looper and sleeping 20 ms after the first try, so
        // an answer from another thread has about 199 × 20 = 3980 ms to arrive. The last value
        // read, possibly 'nil', is returned.
        for (int i = 0; "nil".equals(r = (String) lua("return str(got)")) && i < 200; i++) {
            TestSupport.idle();
            Thread.sleep(i == 0 ? 0 : 20);
        }
        return r;
    }

    /** The host's part: runs the SDKActivity the channel SDK asked for. */
    private void runSdkActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The channel SDK must have asked for SDKActivity; creating and destroying it is enough
        // for the login or pay to answer.
        assertEquals(SDKActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(SDKActivity.class, intent).create().destroy();
    }

    /** Whether the device log holds this sign-in credential. */
    private static boolean logged(String credential) {
        // Searches every captured log line for the text; the tests use it to check that a
        // credential never appears in the log.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(credential));
    }

    @Test
    public void sharedUsersRoundTripTheUsersFile() throws Exception {
        StringBuilder users = new StringBuilder("[");
        // 800 names in non-ASCII text plus a trailing empty string make a JSON list of about 9.5
        // KB in UTF-8.
        for (int i = 0; i < 800; i++) {
            users.append("\"玩家").append(i).append("\",");
        }
        String list = users.append("\"\"]").toString();
        assertEquals("0,nil", call("Account.saveSharedUsers('" + list + "')"));
        File file = new File(FileUtils.getDeviceWritableRootPath(), "users");
        // The file under the device's writable root holds exactly the saved string.
        assertEquals(list, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("0,nil," + list, call("Account.sharedUsers()"));
    }

    @Test
    public void wechatAndMiniLoginFailWithoutWechat() throws Exception {
        // Both availability checks are false here, so each login returns 0 at once and then
        // answers cb with -5 and a message.
        assertEquals("0,nil,false", call("Account.wxAvailable()"));
        assertEquals("0,nil,false", call("Account.miniAvailable()"));
        assertEquals("0,nil", call("Account.wxLoginAsync(cb, 'wx')"));
        assertEquals("wx,-5,请先安装微信应用,nil", got());
        assertEquals("0,nil", call("Account.miniLoginAsync(cb, 'mini', 'gh_demo')"));
        assertEquals("mini,-5,当前微信不支持小程序,nil", got());
    }

    @Test
    public void qqLoginAnswersThroughQqLoginActivity() throws Exception {
        assertEquals("0,nil,false", call("Account.qqAvailable()"));
        // Before that package is installed, login answers -1 through QQLoginActivity without any
        // result from the app.
        assertEquals("qq,-1,请先安装QQ,nil", qqLogin(0, null));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        assertEquals("0,nil,true", call("Account.qqAvailable()"));
        // RESULT_OK with a response passes it through as the data, RESULT_OK without one gives -3,
        // and a cancel gives -2 with no message.
        assertEquals("qq,0,nil,{\"openid\":\"o1\"}", qqLogin(Activity.RESULT_OK, "{\"openid\":\"o1\"}"));
        assertEquals("qq,-3,QQ登录失败,nil", qqLogin(Activity.RESULT_OK, null));
        assertEquals("qq,-2,nil,nil", qqLogin(Activity.RESULT_CANCELED, null));
    }

    /** A QQ login from Lua; the test answers as the QQ app would. */
    private String qqLogin(int resultCode, String response) throws Exception {
        assertEquals("0,nil", call("Account.qqLoginAsync(cb, 'qq')"));
        // QQLoginActivity is built from the intent the login started; toQq is null when it
        // finished without starting the app.
        ActivityController<QQLoginActivity> login = Robolectric.buildActivity(QQLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).create();
        Intent toQq = shadowOf(login.get()).getNextStartedActivity();
        if (toQq != null) {
            assertEquals("1100000001", toQq.getStringExtra("app_id"));
            // receiveResult delivers the chosen result code and a response extra, possibly null,
            // as the app's answer.
            shadowOf(login.get()).receiveResult(toQq, resultCode, new Intent().putExtra("response", response));
        }
        // Whatever the outcome, the activity finishes itself.
        assertTrue(login.get().isFinishing());
        login.destroy();
        return got();
    }

    @Test
    public void ursPhoneLogin() throws Exception {
        // A null phone number or code is rejected synchronously with -1 and a message, with no
        // callback.
        assertEquals("-1,手机号码不能为空", call("Account.requestVerifyCodeAsync(cb, 'urs', nil)"));
        assertEquals("-1,手机号码不能为空", call("Account.ursLoginPhoneAsync(cb, 'urs', nil, '1234')"));
        assertEquals("-1,验证码不能为空", call("Account.ursLoginPhoneAsync(cb, 'urs', '13800000000', nil)"));
        // Makes 1234 the valid code for this number.
        URSdk.setSmsCode("13800000000", "1234");
        // An empty number passes the synchronous check, but sending fails and cb gets -1.
        assertEquals("0,nil", call("Account.requestVerifyCodeAsync(cb, 'urs', '')"));
        assertEquals("urs,-1,验证码发送失败", got());
        call("Account.requestVerifyCodeAsync(cb, 'urs', '13800000000')");
        assertEquals("urs,0,nil", got());
        call("Account.ursLoginPhoneAsync(cb, 'urs', '13800000000', '9999')");
        assertEquals("urs,-2,验证码错误", got());
        call("Account.ursLoginPhoneAsync(cb, 'urs', '13800000000', '1234')");
        String token = got();
        // Success answers a 36-character token of hex digits and dashes plus the product id, and
        // the token must not appear in the log.
        assertTrue(token.matches("urs,0,nil,[-0-9a-f]{36},demo_product"));
        assertFalse(logged(token.split(",")[3]));
    }

    @Test
    public void onePassLogin() throws Exception {
        // Support is true while the YD biz id is configured; the carrier reads 4 before
        // READ_PHONE_STATE is granted.
        assertEquals("0,nil,true", call("Account.isSupportOnePass()"));
        assertEquals("0,nil,4", call("Account.opGetCarrier()"));
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Each pair is a SIM operator code and the value opGetCarrier must return for it; an empty
        // operator gives 5.
        String[][] carriers = {{"46000", "2"}, {"46011", "1"}, {"46001", "3"}, {"", "5"}};
        for (String[] c : carriers) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(c[0]);
            assertEquals("0,nil," + c[1], call("Account.opGetCarrier()"));
        }
        call("Account.opGetMobileNumberAsync(cb, 'op')");
        // With no carrier mobile set, getting the number fails with -1.
        assertEquals("op,-1,取号失败", got());
        OnePassSdk.setCarrierMobile("13812345678");
        assertEquals("0,nil", call("Account.opGetMobileNumberAsync(cb, 'op')"));
        // The number comes back masked, keeping the first three and the last four digits.
        assertEquals("op,0,nil,138****5678", got());
        call("Account.opGetTicketAsync(cb, 'op')");
        // After the split, the fields are context, code, message, ticket and masked number.
        String[] ticket = got().split(",");
        assertEquals("138****5678", ticket[4]);
        // A ticket works once: the first login succeeds and the second gets -2.
        for (int i = 0; i < 2; i++) {
            call("Account.opTicketLoginAsync(cb, 'op', '" + ticket[3] + "')");
            assertTrue(got().matches(i == 0 ? "op,0,nil,[-0-9a-f]{36},demo_product" : "op,-2,ticket无效"));
        }
    }

    @Test
    public void onePassNeedsTheYdBizId() throws Exception {
        // Calling start again with an empty YD biz id replaces Core for the rest of this test.
        start(new BugoConfig(app) {
            @Override
            public String getYDBizId() {
                return "";
            }
        });
        assertEquals("0,nil,false", call("Account.isSupportOnePass()"));
        OnePassSdk.setCarrierMobile("13812345678");
        for (String f : new String[]{"opGetMobileNumberAsync", "opGetTicketAsync", "opTicketLoginAsync"}) {
            // Every one-pass call then returns -1 synchronously, with no callback.
            assertEquals("-1,nil", call("Account." + f + "(cb, 'op', 't')"));
        }
    }

    @Test
    public void channelLoginLogoutAndState() throws Exception {
        // The config's point settings are visible to Lua as the globals point_sdk and
        // point_login_before_pay.
        assertEquals("xiaomi,true", lua("return str(point_sdk, point_login_before_pay)"));
        assertEquals("0,nil,false", call("Account.isChannelLogined()"));
        call("Account.channelLoginAsync(cb, 'ch', 0)");
        runSdkActivity();
        // With no MiCommplatform account set, login fails with 1001.
        assertEquals("ch,1001,Unknown login error,nil", got());
        MiCommplatform.setAccount(new MiAccountInfo("u1", "s1"));
        assertEquals("0,nil", call("Account.channelLoginAsync(cb, 'ch', 0)"));
        runSdkActivity();
        String[] answer = got().split(",");
        // The fourth field is Base64 JSON holding uid and session, and it must not be logged.
        JSONObject data = new JSONObject(new String(Base64.decode(answer[3], Base64.NO_WRAP)));
        assertEquals("ch,0,nil,u1,s1", answer[0] + "," + answer[1] + "," + answer[2] + ","
                + data.getString("uid") + "," + data.getString("session"));
        assertFalse(logged(answer[3]));
        assertEquals("0,nil,true", call("Account.isChannelLogined()"));
        // Logout answers 0 and clears the logged-in state.
        assertEquals("0,nil", call("Account.channelLogoutAsync(cb, 'ch')"));
        assertEquals("ch,0,nil,nil", got());
        assertEquals("0,nil,false", call("Account.isChannelLogined()"));
    }

    @Test
    public void xiaomiLoginSwapsTypesZeroAndOne() {
        // Pairs of the login type sent and the type MiCommplatform received: 0 and 1 swap, 2
        // passes through, and 7 becomes 1.
        int[][] types = {{0, 1}, {1, 0}, {2, 2}, {7, 1}};
        for (int[] t : types) {
            PointSDK.getInstance().login(t[0], null);
            runSdkActivity();
            assertEquals(t[1], MiCommplatform.getInstance().getLastLoginType());
        }
    }

    @Test
    public void aliPayAnswersUnpaid() throws Exception {
        // With the game activity running, cb gets the payment result as a map, printed with sorted
        // keys by str.
        assertEquals("0,nil", call("Pay.AliPayAsync(cb, 'ali', 'order=1')"));
        assertEquals("ali,{memo=用户中途取消 result= resultStatus=6001}", got());
        // Once the newest activity is destroyed, the call returns -101 at once, even though game
        // is still alive.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertEquals("-101,nil", call("Pay.AliPayAsync(cb, 'ali', 'order=1')"));
    }

    @Test
    public void channelPayThroughXiaomi() throws Exception {
        assertEquals("0,nil", call("Pay.channelPayAsync(cb, 'pay', '{\"order_id\":\"o1\",\"price\":6.9}')"));
        runSdkActivity();
        // The default pay result fails with 1001. The buy info keeps the order id, and the price
        // 6.9 becomes the fee value 6.
        assertEquals("pay,1001,Pay cancel,nil", got());
        MiBuyInfo buy = MiCommplatform.getInstance().getLastBuyInfo();
        assertEquals("o1,6", buy.getCpOrderId() + "," + buy.getFeeValue());
        // cpUserInfo is JSON holding the order id, the app id and the env.
        JSONObject user = new JSONObject(buy.getCpUserInfo());
        assertEquals("o1,demo_app,test", user.getString("order_id") + "," + user.getString("app_id")
                + "," + user.getString("env"));
        MiCommplatform.setPayResult(0);
        call("Pay.channelPayAsync(cb, 'pay', '{\"order_id\":\"o2\",\"price\":1}')");
        runSdkActivity();
        assertEquals("pay,0,nil,nil", got());
        assertEquals("0,nil", call("Pay.channelFindOrderAsync(cb, 'find', '{\"order_id\":\"o2\"}')"));
        // Order lookup is not supported by this channel and answers 1002.
        assertEquals("find,1002,渠道不支持该服务,nil", got());
    }

    @Test
    public void xiaomiCodesMapThroughErrorProcess() {
        // Pairs of a MiCommplatform login code and the code ErrorProcess gives for it, for example
        // -1000 becomes 1001.
        int[][] login = {{0, 0}, {-1000, 1001}, {-1001, 1007}, {-2000, 2001}, {-3001, 2002}, {-3002, 1003},
                {-3003, 2002}, {-3004, 2002}, {-4001, 1000}};
        for (int[] c : login) {
            assertEquals(c[1], ErrorProcess.getLoginErrorCode(c[0]));
        }
        // Pay codes are checked through a real pay, so onFailure reports 'Pay failed' plus the
        // mapped code. -3001 maps to 1000 here but to 2002 for login.
        int[][] pay = {{-1001, 1007}, {-2000, 2001}, {-4001, 4001}, {-4002, 2002}, {-4003, 4002},
                {-4004, 4003}, {-3001, 1000}};
        final String[] answer = new String[1];
        for (int[] c : pay) {
            MiCommplatform.setPayResult(c[0]);
            PointSDK.getInstance().pay(new PayParams(), new ApiCallback() {
                @Override
                public void onSuccess(String data) {
                    answer[0] = "paid";
                }

                @Override
                public void onFailure(String msg, int code) {
                    answer[0] = msg + code;
                }
            });
            runSdkActivity();
            assertEquals("Pay failed" + c[1], answer[0]);
        }
    }

    @Test
    public void authHandlersFallBackToTheNewestKeyAndAnswerOnce() throws Exception {
        LuaObject cb = (LuaObject) lua("return cb");
        Core core = Core.getInstance();
        // Both auth handlers keep callbacks by key; k1 and then k2 are registered with each key as
        // its own context.
        AuthCallback[] handlers = {core.getWxAuthorizer().getCallback(), core.getQqAuthorizer().getCallback()};
        for (AuthCallback h : handlers) {
            for (String key : new String[]{"k1", "k2"}) {
                if (h instanceof WxCallbackHandler) {
                    ((WxCallbackHandler) h).register(key, cb, key);
                } else {
                    ((QqCallbackHandler) h).register(key, cb, key);
                }
            }
            // A null key falls back to the newest registration, k2, whose callback gets code 7 and
            // the message.
            h.onFailure(new Object[]{null, 7, "no"});
            assertEquals("k2,7,no,nil", got());
            // Sending an empty call clears got so the next answer can be seen.
            call("");
            // An explicit key reaches that registration, so k1 answers 0 with the data.
            h.onSuccess(new Object[]{"k1", "d"});
            assertEquals("k1,0,nil,d", got());
            call("");
            // Each registration answers only once. k1 and k2 are both used, so neither cancel
            // changes got, which stays nil.
            h.onCancel(new Object[]{"k1", -2});
            h.onCancel(new Object[]{null, -2});
            assertEquals("nil", lua("return str(got)"));
        }
    }
}
