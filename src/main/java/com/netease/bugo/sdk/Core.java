/*
 * Runs one Lua interpreter for the whole process and connects it with Java modules and the host
 * app. The first init call records the config and handler, then builds a fresh LuaState. It adds a
 * module searcher that reads scripts from the bundle cache, the bundle directory or the packaged
 * assets, loads the main and error_handler chunks as globals, exposes each Java module under a Lua
 * global, and sets app and device globals. After that, events travel Java to Lua through sendMsg
 * and dispatchToLua, which call the global main on the main thread with the event name first;
 * callLuaFunction and LuaCallback run Lua callbacks the same way. Failures are uploaded through
 * the crash handler, and storeRef/takeRef hold Java objects under random ids so Lua can refer to
 * them.
 */
package com.netease.bugo.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.sdk.Network.Network;
import com.netease.bugo.sdk.Pay.Pay;
import com.netease.bugo.sdk.account.Account;
import com.netease.bugo.sdk.bundle.BundleCacheManager;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.cocos.Cocos;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.login.QqAuthorizer;
import com.netease.bugo.sdk.login.WxAuthorizer;
import com.netease.bugo.sdk.lua.AD;
import com.netease.bugo.sdk.lua.Gravity;
import com.netease.bugo.sdk.lua.Ugc;
import com.netease.bugo.sdk.lua.common.Common;
import com.netease.bugo.sdk.lua.common.CommonAndroid;
import com.netease.bugo.sdk.lua.interfaces.IAccount;
import com.netease.bugo.sdk.lua.interfaces.ICocos;
import com.netease.bugo.sdk.lua.interfaces.ICommon;
import com.netease.bugo.sdk.lua.interfaces.ICommonAndroid;
import com.netease.bugo.sdk.lua.interfaces.IGame;
import com.netease.bugo.sdk.lua.interfaces.IGravity;
import com.netease.bugo.sdk.lua.interfaces.ILocation;
import com.netease.bugo.sdk.lua.interfaces.ILuaAd;
import com.netease.bugo.sdk.lua.interfaces.IMedia;
import com.netease.bugo.sdk.lua.interfaces.INetwork;
import com.netease.bugo.sdk.lua.interfaces.IPay;
import com.netease.bugo.sdk.lua.interfaces.IShare;
import com.netease.bugo.sdk.lua.interfaces.IUI;
import com.netease.bugo.sdk.lua.interfaces.IUgc;
import com.netease.bugo.sdk.lua.location.Location;
import com.netease.bugo.sdk.media.SoundPlayer;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.service.Authenticator;
import com.netease.bugo.sdk.service.StateManager;
import com.netease.bugo.sdk.share.ShareManager;
import com.netease.bugo.sdk.ui.UI;
import com.netease.bugo.sdk.util.ActivityHelper;
import com.netease.bugo.sdk.util.DisplayUtil;
import com.netease.bugo.sdk.util.ErrorUtil;
import com.netease.bugo.sdk.util.LuaMapConverter;
import com.netease.bugo.sdk.util.RomUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class Core {

    private static Core instance;
    /**
     * Creates the single instance on the first call, with no locking; LuaCallback.invoke also
     * reaches Core through here.
     */
    public static Core getInstance(){
        if(instance==null)instance=new Core();
        return instance;
    }

    /**
     * Guards initLua so the Lua state is built only once; later init calls still replace origin,
     * config and eventHandler but keep the existing state.
     */
    private boolean initialized = false;
    private LuaState luaState;
    /**
     * Set when sdk_login arrives before init; init replays it as sdk_login with true right after
     * the init event.
     */
    private boolean loginPending = false;
    /**
     * Copied from the config on each init; sendMsg sends it as the init_waiting payload, and it is
     * null before the first init.
     */
    private String origin;
    /**
     * pointBridge is read inside setGlobals, so this must run before init or the point_sdk globals
     * are not set.
     */
    public void setBridges(AdService bridge,IDeviceCallback pointBridge){
        this.bridge=bridge;
        this.pointBridge=pointBridge;
    }

    private AdService bridge;
    private IDeviceCallback pointBridge;
    public AdService getBridge() {
        return bridge;
    }
    public IDeviceCallback getPointBridge(){
        return pointBridge;
    }

    private BugoEventHandler eventHandler;
    public BugoEventHandler getEventHandler(){return eventHandler;}

    private BugoConfig config;
    /**
     * Order matters: initLua builds the state, the init event is sent only after initialized is
     * true so sendMsg forwards it, and a pending login is replayed last so Lua has already seen
     * init.
     */
    @MainThread
    public void init(BugoConfig bugoConfig,BugoEventHandler bugoEventHandler) {
        Log.e("bugo","开始init");
        origin=bugoConfig.getOrigin();
        this.config = bugoConfig;
        eventHandler=bugoEventHandler;
        if (!initialized) {
            initialized = true;
            initLua(bugoConfig);

            sendMsg("init", new Object[]{bugoConfig.getOrigin()});

            if (loginPending) {
                loginPending = false;
                sendMsg("sdk_login", new Object[]{true});
            }
        }
    }

    /**
     * These module objects are created with Core and the same instances are bound into Lua, so
     * Java callers using the getters and Lua scripts share one state per module.
     */
    private Network network = new Network();
    public Network getNetwork() {
        return network;
    }
    private Account account = new Account();
    public Account getAccount() {
        return account;
    }
    private UI ui = new UI();
    public UI getUi(){return ui;}
    private Game game = new Game();
    public Game getGame() {
        return game;
    }
    private Common common = new Common();
    public Common getCommon() {
        return common;
    }
    private CommonAndroid commonAndroid = new CommonAndroid();
    public CommonAndroid getCommonAndroid() {
        return commonAndroid;
    }
    private Pay pay = new Pay();
    public Pay getPay() {
        return pay;
    }
    private Location location =new Location();
    public Location getLocation() {
        return location;
    }
    private SoundPlayer media=new SoundPlayer();
    public SoundPlayer getMedia(){
        return media;
    }
    private ShareManager share=new ShareManager();
    public ShareManager getShare(){return share;}
    private Gravity gravity=new Gravity();
    public Gravity getGravity() {
        return gravity;
    }
    /**
     * Holds objects under the UUID strings handed out by storeRef until takeRef removes them.
     */
    private Map<String,Object> refs=new HashMap<>();
    private Cocos cocos=new Cocos();
    private AD ad= new AD();
    private Ugc ugc = new Ugc();
    public ICocos getCocos() {
        return cocos;
    }

    /**
     * Bundle cache entries are cleared first so readScriptBytes cannot serve scripts from a
     * previous state.
     */
    private void initLua(@NonNull BugoConfig bugoConfig) {
        BundleCacheManager.getInstance().reset();

        final Context context = bugoConfig.getAppContext();

        // Closes an earlier open state before replacing it, so the old native state is not leaked.
        if (luaState != null && !luaState.isClosed()) {
            luaState.close();
        }

        luaState = LuaStateFactory.newLuaState();
        luaState.openLibs();

        // 设置lua加载脚本方式
        JavaFunction searcher = new JavaFunction(luaState) {
            // Lua's require calls this with the module name on top of the stack; it returns one
            // value, either the compiled chunk or an error string that require adds to its failure
            // message.
            @Override
            public int execute() throws LuaException {
                // 获取加载的脚本名
                String name = L.toString(-1);

                // Module names with dots become paths, e.g. "ui.login" is looked up as ui/login.
                byte[] bytes = readScriptBytes(context,name);
                if (bytes != null) {
                    L.LloadBuffer(bytes, name);
                } else {
                    // 返回一个错误消息
                    L.pushString("Cannot load module " + name);
                }
                return 1;
            }
        };
        // The searcher goes at index len+1, after the built-in searchers, so require tries those
        // first and falls back to bundle and asset scripts.
        try {
            // 获取package库, 添加加载的函数
            luaState.getGlobal("package");
            // 获取searchers表
            luaState.getField(-1, "searchers");
            // searchers 化为table, 塞我们刚写好的JavaFunction到表尾
            int len = luaState.rawLen(-1);
            luaState.pushJavaFunction(searcher);
            luaState.rawSetI(-2, len + 1);
            // 清理
            luaState.pop(1);
        } catch (LuaException e) {
            e.printStackTrace();
        } finally {
            // Empties the stack whether the append worked or threw, so the package and searchers
            // tables are not left on it.
            luaState.setTop(0);
        }

        try {
            // Replaces Lua's print so script output goes to the Android log under the tag "lua".
            new PrintFunction(luaState).register("print");
        } catch (LuaException e) {
            e.printStackTrace();
        }
        try {
            new DebugFunction(luaState).register("bugo_debug");
        } catch (LuaException e) {
            e.printStackTrace();
        }
        // main is loaded before the modules are bound; a syntax error makes loadScript throw out
        // of init, leaving initialized true without bound modules.
        loadScript(context,"main");
        loadScript(context,"error_handler");

        //暴露接口给lua调用，模块化
        LuaBinder.bind(luaState, "Network", INetwork.class, network);
        LuaBinder.bind(luaState, "Account", IAccount.class, account);
        LuaBinder.bind(luaState, "UI", IUI.class, ui);
        LuaBinder.bind(luaState, "Game", IGame.class, game);
        LuaBinder.bind(luaState, "Common", ICommon.class, common);
        LuaBinder.bind(luaState,"Common1",ICommonAndroid.class,commonAndroid);
        LuaBinder.bind(luaState, "Pay", IPay.class, pay);
        LuaBinder.bind(luaState, "Location", ILocation.class,location);
        LuaBinder.bind(luaState, "Media", IMedia.class,media);
        LuaBinder.bind(luaState, "Share", IShare.class, share);
        LuaBinder.bind(luaState, "Gravity", IGravity.class,gravity);
        LuaBinder.bind(luaState, "Cocos", ICocos.class,cocos);
        LuaBinder.bind(luaState, "Ad", ILuaAd.class,ad);
        LuaBinder.bind(luaState,"Ugc", IUgc.class,ugc);
        // Globals are set last, but still before any event reaches Lua, so main can read them from
        // its first call.
        setGlobals(context,bugoConfig);
    }

    /**
     * Relies on the config stored by init, so it only does useful work after init; an exception in
     * any of the four inits logs it and skips the ones after it.
     */
    public void initModules() {

        try{
            StateManager.getInstance().init(config);
            Authenticator.getInstance().init(config);

            account.init(config);
            share.init(config);
        }catch (Exception e){
            Log.e("bugu",e.getMessage());
        }
    }

    private void setGlobals(Context context,BugoConfig bugoConfig) {
        try {
            //将必要数据缓存在lua中，之后直接读取
            LuaMapConverter.setGlobal(luaState, "sdk_os", 1);
            LuaMapConverter.setGlobal(luaState, "app_package_name", context.getPackageName());
            LuaMapConverter.setGlobal(luaState, "sdk_version", BugoSDK.getInstance().nativeGetVersion());
            LuaMapConverter.setGlobal(luaState, "sdk_baseline", BugoSDK.getInstance().nativeGetBaselineCode());
            LuaMapConverter.setGlobal(luaState, "sdk_resource", BugoSDK.getInstance().nativeGetResourceVersion());
            LuaMapConverter.setGlobal(luaState, "app_id", bugoConfig.getAppId());
            LuaMapConverter.setGlobal(luaState, "os_version", Build.VERSION.RELEASE);
            LuaMapConverter.setGlobal(luaState, "app_channel", BugoSDK.getInstance().getChannel());
            LuaMapConverter.setGlobal(luaState, "ad_version", BugoSDK.getInstance().isAdEnabled());
            LuaMapConverter.setGlobal(luaState, "ad_channel", BugoSDK.getInstance().getAdChannel());
            LuaMapConverter.setGlobal(luaState, "app_show_launch_screen",bugoConfig.isShowLaunchScreen());

            LuaMapConverter.setGlobal(luaState, "device_rom", RomUtil.getRomName());
            LuaMapConverter.setGlobal(luaState, "app_version", DisplayUtil.getAppVersionName(bugoConfig.getContext()));
            LuaMapConverter.setGlobal(luaState, "app_version_code", DisplayUtil.getAppVersionCode(bugoConfig.getContext()));
            // Set only when there is extra channel data, so Lua sees nil otherwise.
            if(BugoSDK.getInstance().getExtraChannel()!=null){
                LuaMapConverter.setGlobal(luaState,"server_extra_info",BugoSDK.getInstance().getExtraChannel());
            }
            LuaMapConverter.setGlobal(luaState,"point_version",PointSDK.getVersion(bugoConfig.getContext()));
            LuaMapConverter.setGlobal(luaState, "cocos_version",Cocos.getVersion());

            // Device facts are collected into a Java map, then converted into one Lua table
            // global; text fields go through defaultIfEmpty.
            HashMap<String, Object> device = new HashMap<>();
            device.put("model", defaultIfEmpty(Build.MODEL));
            // From Android O, Build.getSerial can throw a SecurityException without phone-state
            // permission; the catch falls back to the deprecated Build.SERIAL.
            try{
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    device.put("serial_id", defaultIfEmpty(Build.getSerial()));
                }else{
                    device.put("serial_id", defaultIfEmpty(Build.SERIAL));
                }
            }catch (Exception e){
                device.put("serial_id", defaultIfEmpty(Build.SERIAL));
            }
            device.put("android_id", defaultIfEmpty(DisplayUtil.getAndroidId(context)));
            device.put("manufacturer", defaultIfEmpty(Build.MANUFACTURER));
            device.put("board", defaultIfEmpty(Build.BOARD));
            device.put("hardware", defaultIfEmpty(Build.HARDWARE));
            device.put("ram", DisplayUtil.getTotalRam(bugoConfig.getContext()));
            device.put("cpu", defaultIfEmpty(DisplayUtil.getCpuName()));
            device.put("cpu_archer", defaultIfEmpty(Build.CPU_ABI));
            device.put("gpu", defaultIfEmpty(DisplayUtil.gpuName));
            device.put("screens", DisplayUtil.getScreenSize(bugoConfig.getContext()));
            device.put("cpu_cores", DisplayUtil.getCpuCores());
            device.put("cpu_max_freq", DisplayUtil.getCpuMaxFreq());
            LuaObject obj = LuaMapConverter.toLuaTable(luaState,device);
            LuaMapConverter.setGlobal(luaState,"sdk_device_info",obj);

            // If setBridges was never called, pointBridge is null and the NullPointerException
            // lands in the catch below, so only these two globals are missing.
            LuaMapConverter.setGlobal(luaState, "point_sdk", pointBridge.getPointSdk());
            LuaMapConverter.setGlobal(luaState, "point_login_before_pay", pointBridge.isLoginBeforePay());


        } catch (Exception e) {
            // A failure stops the remaining globals, but those already set stay in the Lua state.
            Log.e("bugo", "setGlobal error:" + e.getMessage());
        }
    }

    /**
     * Turns null or "" into "Unknown", so Lua never gets an empty device field.
     */
    private String defaultIfEmpty(String value){
        if(TextUtils.isEmpty(value)){
            return "Unknown";
        }else{
            return value;
        }
    }

    /**
     * Before init, only "sdk_login" and "update_progress" are passed on to dispatchToLua, which
     * drops them too while no Lua state exists. Every other event is dropped and returns null.
     */
    public Object[] sendMsg(final String event,final Object[] args) {
        Log.v("lua", "sendMsg=" + event+",init="+initialized);
        if (initialized) {
            return dispatchToLua(event, args);
        } else {
            if ("sdk_login".equals(event)) {
                loginPending = true;
                return dispatchToLua("init_waiting", new Object[]{origin});
            } else if ("update_progress".equals(event)) {
                //可以在任何时候发送进度条消息
                return dispatchToLua(event,args);
            }
        }
        return null;
    }

    /**
     * Off the main thread it reposts itself and returns null at once, discarding the posted call's
     * result; only main-thread calls return Lua's results.
     */
    private Object[] dispatchToLua(@NonNull final String event, @Nullable final Object args[]) {

        //回调到lua，发生在主线程
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatchToLua(event,args);
                }
            });
        } else if (luaState != null) {
            // The event name is put in front of the arguments, e.g. sendMsg("sdk_login", {true})
            // calls main("sdk_login", true).
            try {
                Object fullArgs[];
                if (args == null) {
                    fullArgs = new Object[]{event};
                } else {
                    fullArgs = ActivityHelper.insertAt(0, args, event);
                }

                // main here is the chunk loadScript stored, so the script reads the event and its
                // arguments as varargs.
                LuaObject method = (LuaObject) LuaMapConverter.getGlobal(luaState, "main");
                Log.e("lua", "lua调用: " + event);
                return LuaMapConverter.call(method, fullArgs);
            } catch (Throwable e) {
                Map<String, Object> extra = new HashMap<>();
                extra.put("event", event);
                reportError(-6, e, extra);
            }
        }
        return null;
    }

    /**
     * A ScriptError sends only its script log through the script upload. Any other throwable
     * becomes a text report of code, message, stack trace and the extra map as indented JSON, sent
     * as an "other" upload.
     */
    public void reportError(int code, @NonNull Throwable e, @Nullable Map<String, Object> extra) {

        if (e instanceof ErrorUtil.ScriptError) {//如果是lua脚本错误的话，就只上报lua脚本错误
            reportScriptError(((ErrorUtil.ScriptError) e).getScriptLog(),null);
        } else {
            StringBuilder msg = new StringBuilder();
            msg.append("code = ").append(code).append("\n");
            msg.append("msg = ").append(e.getMessage());
            msg.append("stack : \n");
            msg.append(ErrorUtil.getStackTrace(e));

            if (extra != null) {
                try {
                    JSONObject extraJson = new JSONObject();
                    for (String key : extra.keySet()) {
                        // putOpt skips null values, so extra entries that map to null do not
                        // appear in the JSON.
                        extraJson.putOpt(key, extra.get(key));
                    }
                    String extraContent = extraJson.toString(2);

                    msg.append("extra :\n").append(extraContent);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            reportOtherError(msg.toString());
        }
    }

    @Keep
    public static void reportOtherError(String msg) {
        Log.e("reportOtherError", msg);
        AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
        MyNetworkUtils otherNetworkUtils = crashHandler.getNetworkUtils();
        MyPostEntity postEntity = new MyPostEntity(otherNetworkUtils.getDefaultPostEntity());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        String timestamp = sdf.format(new Date(System.currentTimeMillis()));
        // The millisecond timestamp names the uploaded file, and the ".other" suffix separates it
        // from ".script" uploads.
        String fileName = timestamp + ".other";
        postEntity.setFile(msg, fileName, "text/plain");
        postEntity.setParam("identify", String.valueOf(System.currentTimeMillis()));
        otherNetworkUtils.postOtherError(postEntity);
    }

    /**
     * The script log is always attached as a ".script" file; msg adds a second ".other" file only
     * when it is non-empty, and reportError always passes null for it.
     */
    public void reportScriptError(String scriptLog,String msg) {
        AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
        MyNetworkUtils scriptNetworkUtils = crashHandler.getNetworkUtils();
        MyPostEntity postEntity = new MyPostEntity(scriptNetworkUtils.getDefaultPostEntity());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        String timestamp = sdf.format(new Date(System.currentTimeMillis()));
        String fileName = timestamp + ".script";
        postEntity.setParam("identify", String.valueOf(System.currentTimeMillis()));
        postEntity.setFile(scriptLog, fileName, "text/plain");
        if(!TextUtils.isEmpty(msg)){
            postEntity.setFile(msg,timestamp+".other","text/plain");
        }
        scriptNetworkUtils.postScriptError(postEntity);
    }

    /**
     * Draws a new UUID until it finds one not in use, so a live id is never overwritten.
     */
    public String storeRef(Object obj){
        String id= UUID.randomUUID().toString();
        while(refs.containsKey(id))id=UUID.randomUUID().toString();
        refs.put(id,obj);
        return id;
    }

    /**
     * Removes the object as it returns it, so each id can be taken only once; a second call, or an
     * unknown id, returns null.
     */
    public Object takeRef(String id){
        return refs.remove(id);
    }

    /**
     * Like dispatchToLua, it is moved to the main thread when called elsewhere. The receiver
     * becomes the first Lua argument, e.g. receiver r with args {a, b} calls function(r, a, b),
     * and errors are reported with code -5.
     */
    public void callLuaFunction(@NonNull final LuaObject function, @Nullable final Object receiver, @Nullable final Object[] args) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callLuaFunction(function,receiver,args);
                }
            });
        } else {
            Object fullArgs[];
            if (args == null) {
                fullArgs = new Object[]{receiver};
            } else {
                fullArgs = ActivityHelper.insertAt(0, args, receiver);
            }

            try {
                LuaMapConverter.call(function, fullArgs);
            } catch (Throwable e) {
                e.printStackTrace();
                reportError(-5, e, null);
            }

        }
    }

    /**
     * Lookup order is a non-null bundle cache entry, then <bundle dir>/<path>.lua, then assets
     * lua/<path>.lua. It returns null when none is found, because the asset open throws and the
     * exception is caught.
     */
    private byte[] readScriptBytes(Context ctx, String name){
        String path = name.replaceAll("\\.", File.separator);
        Log.v("lua","搜索文件:"+path);
        if (BundleCacheManager.getInstance().contains(path)) {
            byte[] bytes = BundleCacheManager.getInstance().get(path);
            if (bytes != null) {
                return bytes;
            }
        }

        byte[] content = null;
        String scriptPath = BundleManager.getInstance().getBundleDir() + File.separator + path + ".lua";
        File scriptFile = new File(scriptPath);
        try {
            InputStream input;
            // A downloaded bundle file takes precedence over the script packaged in the assets.
            if (scriptFile.exists()) {
                input = new FileInputStream(scriptFile);
            } else {
                input = ctx.getAssets().open("lua/" + path + ".lua");
            }
            if (input != null) {
                content = ActivityHelper.readBytes(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * A script that cannot be found is skipped without a global. A load error throws a
     * RuntimeException carrying the script name, the load status and Lua's message.
     */
    private void loadScript(Context ctx,String name){
        byte bytes[] = readScriptBytes(ctx, name);
        if (bytes != null) {
            int status = luaState.LloadBuffer(bytes, name);
            if (status != 0) {
                String msg = luaState.toString(-1);
                msg = String.format("脚本%s载入出错[%d] : %s", name, status, msg);
                throw new RuntimeException(msg);
            }
            // The compiled chunk is popped into a global named after the script; it is not run
            // here, only called later, as dispatchToLua does with main.
            luaState.setGlobal(name);
        }
    }

    public WxAuthorizer getWxAuthorizer(){
        return account==null?null:account.getWxAuthorizer();
    }
    public QqAuthorizer getQqAuthorizer(){
        return account==null?null:account.getQQAuthorizer();
    }
    public BugoConfig getConfig() {
        return config;
    }
    /**
     * Lua print replacement that joins all arguments into one log line.
     */
    public static class PrintFunction extends JavaFunction {

        public PrintFunction(LuaState luaState) {
            super(luaState);
        }

        @Override
        public int execute() throws LuaException {
            StringBuilder sb = new StringBuilder();
            // Starts at slot 2 because luajava puts the called function object in slot 1.
            for (int i = 2; i <= L.getTop(); i++) {
                int type = L.type(i);
                String stype = L.typeName(type);
                String val = null;
                // Userdata is shown through the Java object's toString and booleans are converted
                // by hand. Anything else left null shows its type name, e.g. print("a", 3, true,
                // {}) logs "a  ,  3  ,  true  ,  table  ,  ".
                if (stype.equals("userdata")) {
                    Object obj = L.toJavaObject(i);
                    if (obj != null) val = obj.toString();
                } else if (stype.equals("boolean")) {
                    val = L.toBoolean(i) ? "true" : "false";
                } else {
                    val = L.toString(i);
                }
                if (val == null) val = stype;
                sb.append(val);
                sb.append("  ,  ");
            }
            Log.e("lua", sb.toString());
            // Returns no values to Lua.
            return 0;
        }

    }

    // Builds the same text as PrintFunction but does not output it
    public static class DebugFunction extends JavaFunction {

        public DebugFunction(LuaState luaState) {
            super(luaState);
        }

        /**
         * Returns no values, so bugo_debug yields nothing in Lua.
         */
        @Override
        public int execute() throws LuaException {
            StringBuilder sb = new StringBuilder();
            for (int i = 2; i <= L.getTop(); i++) {
                int type = L.type(i);
                String stype = L.typeName(type);
                String val = null;
                if (stype.equals("userdata")) {
                    Object obj = L.toJavaObject(i);
                    if (obj != null) val = obj.toString();
                } else if (stype.equals("boolean")) {
                    val = L.toBoolean(i) ? "true" : "false";
                } else {
                    val = L.toString(i);
                }
                if (val == null) val = stype;
                sb.append(val);
                sb.append("  ,  ");
            }
            return 0;
        }

    }

    /**
     * Pairs a Lua function with a fixed value that invoke passes as the first argument through
     * callLuaFunction, so the call runs on the main thread; with a null callback, invoke does
     * nothing.
     */
    public static class LuaCallback {

        protected LuaObject callback;

        protected Object value;

        public LuaCallback(Object value, LuaObject callback) {
            this.value = value;
            this.callback = callback;
        }

        public void invoke(Object args[]) {
            if (callback != null) {
                getInstance().callLuaFunction(callback, this.value, args);
            }
        }

    }
}
