/*
 * Keeps one process-wide link between the host app's activities and a bound BugoService over AIDL.
 * init must be called on the main thread from an Activity. It records the config, starts tracking
 * activities through lifecycle callbacks, reads channel metadata and binds the service. Once
 * connected, serviceCallback and pointService are attached, the service is initialized, and the
 * active count, push token and launch tag are sent. The service then drives the UI through
 * serviceCallback: most of its methods move to the main thread and show or dismiss a dialog or
 * overlay on currentActivity, keeping at most one of each kind in a field. Event 10 from the
 * service triggers initSdkServices, and the public request methods do nothing while no service is
 * connected.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.meituan.android.walle.WalleChannelReader;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.bugo.sdk.AdService;
import com.netease.bugo.sdk.ChannelService;
import com.netease.bugo.sdk.IAIDLBugoCallback;
import com.netease.bugo.sdk.IBugoSDK;
import com.netease.bugo.sdk.open.BugoAD;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.ui.dialog2.ActivityCleaner;
import com.netease.bugo.sdk.ui.dialog2.CountDownDialog;
import com.netease.bugo.sdk.ui.dialog2.MedalToast;
import com.netease.bugo.sdk.ui.dialog2.MessageDialog;
import com.netease.bugo.sdk.ui.dialog2.ProbationTipDialog;
import com.netease.bugo.sdk.util.DisplayUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BugoManager {

    /**
     * Set by initContext and onActivityResumed, and cleared when that activity is destroyed. Every
     * dialog is built on it, so while it is null most show requests are dropped.
     */
    public Activity currentActivity;

    /**
     * Default channel handed to WalleChannelReader. It is also the value of branch until
     * initContext reads the channel.
     */
    private static String defaultChannel = "ddl";
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static final BugoManager instance = new BugoManager();

    private BugoConfig config;
    private Context appContext;
    /**
     * Null until onServiceConnected and again after a disconnect or unbind; every outgoing call
     * checks it first.
     */
    private IBugoSDK service;
    /**
     * Stored on connect so onActivityDestroyed can unbind with the same connection object.
     */
    private ServiceConnection serviceConnection;
    private BugoEventHandler eventHandler;
    private BugoAD adManager;
    /**
     * Handed to the service in attachServices before it is configured, which happens later in
     * initSdkServices.
     */
    private PointServiceImpl pointService = new PointServiceImpl();
    /**
     * Stays null until the push listener delivers a non-empty token, so the first report on
     * connect may send null.
     */
    private String pushToken;
    /**
     * One reference per dialog kind. Show paths either reuse the existing instance (count-down,
     * probation tip) or dismiss it before replacing it, and close paths null the field.
     */
    private MedalToast medalToast;
    private MessageDialog messageDialog;
    private MessageDialog snackbar;
    private CountDownDialog countDownDialog;
    private ProbationTipDialog probationTipDialog;

    /**
     * Binder stub given to the service through attachServices. Its methods run on binder threads,
     * so UI work is posted to the main looper or delayed through an RxJava timer observed on the
     * main thread.
     */
    private AdService.Stub serviceCallback = new AdService.Stub() {
        @Override
        public void onEvent(int id, String msg) throws RemoteException {
            // Event 10 schedules initSdkServices and is also forwarded. Event -100 is consumed
            // here and never reaches eventHandler. Every other id is forwarded only when a handler
            // was given to init.
            if (id == 10) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initSdkServices();
                    }
                });
                if (eventHandler != null) {
                    eventHandler.onEvent(id, msg);
                }
            } else if (id == -100) {
                // msg is used as a directory and the font file is appended: msg "/res" gives
                // "/res/fnt/fzltyjt_zc.ttf". This runs directly on the binder thread.
                String fontPath = msg + "/fnt/fzltyjt_zc.ttf";
                FontManager.getInstance().setFontPath(fontPath);
            } else {
                if (eventHandler != null) {
                    eventHandler.onEvent(id, msg);
                }
            }
        }

        @Override
        public void showCountDown(String nickname) throws RemoteException {
            Log.e("countDown", "showCountDown11");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // An existing dialog is reused with the new nickname. Otherwise one is created
                    // only when an activity is current; with none, the request is dropped.
                    if (countDownDialog != null) {
                        countDownDialog.show(nickname);
                    } else if (currentActivity != null) {
                        countDownDialog = new CountDownDialog(currentActivity);
                        countDownDialog.show(nickname);
                    }
                }
            });
        }

        @Override
        public void closeCountDown() throws RemoteException {
            Log.e("countDown", "closeCountDown");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if (countDownDialog != null) {
                        countDownDialog.dismiss();
                        // Cleared so the next showCountDown builds a new dialog on whichever
                        // activity is current at that time.
                        countDownDialog = null;
                    }
                }
            });
        }

        @Override
        public void updateMask(boolean visible, int color) throws RemoteException {
            // After a 100 ms delay, the mask is reapplied to every tracked activity, but only when
            // updateMask returns true.
            Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    if (maskController.updateMask(visible, color)) {
                        for (int i = 0; i < activities.size(); i++) {
                            Activity activity = activities.get(i);
                            Log.v("mask", activity.getClass().getCanonicalName() + ":" + visible);
                            // Activities already finishing are skipped; they stay in the list
                            // until their onActivityStopped.
                            if (!activity.isFinishing()) {
                                maskController.refresh(activity);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void updateEntry(boolean show, String serviceId) throws RemoteException {
            // Same pattern as the mask, with a 10 ms delay, but only the current activity is
            // refreshed. Activities started later get no entry refresh here.
            Observable.timer(10, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    if (overlayController.updateVisibility(show, serviceId)) {
                        overlayController.refresh(currentActivity);
                    }
                }
            });
        }

        @Override
        public void updateTip(boolean start, String expireTime) throws RemoteException {
            Observable.timer(10, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    // Tip and probation updates follow the entry pattern: refresh the current
                    // activity only when the controller reports true.
                    if (tipController.update(start, expireTime)) {
                        tipController.refresh(currentActivity);
                    }
                }
            });
        }

        @Override
        public void updateProbation(boolean show) throws RemoteException {
            Observable.timer(10, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    if (probationHelper.update(show)) {
                        probationHelper.refresh(currentActivity);
                    }
                }
            });
        }

        @Override
        public void showMessage(final IAIDLBugoCallback callback, String tag, String url, String redirect, int expires) throws RemoteException {
            // Without a current activity nothing is posted, and the remote callback never receives
            // "click" or "dismiss".
            if (currentActivity != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.Listener listener = new MessageDialog.Listener() {
                            @Override
                            public void onDismiss(MessageDialog dialog) {
                                // The field is cleared only if it still holds this dialog, so a
                                // late dismiss from a replaced dialog cannot drop the newer one.
                                // The clearing sits inside the callback check.
                                if (callback != null) {
                                    try {
                                        callback.onGetMessage("dismiss");
                                        if (messageDialog == dialog) {
                                            messageDialog = null;
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onClick() {
                                if (callback != null) {
                                    try {
                                        callback.onGetMessage("click");
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        // Dismissing before assigning leaves the field pointing at the new dialog
                        // whatever the old listener does.
                        if (messageDialog != null) {
                            messageDialog.dismiss();
                        }
                        messageDialog = MessageDialog.web(currentActivity, url, redirect, expires, listener);
                    }
                });
            }
        }

        @Override
        public void showMedal(final IAIDLBugoCallback callback, String tag, String message, int id) throws RemoteException {

            // Unlike showMessage, this always posts; the current-activity check happens inside the
            // runnable.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    MedalToast.Listener listener = new MedalToast.Listener() {
                        @Override
                        public void onDismiss(MedalToast dialog) {
                            if (callback != null) {
                                try {
                                    callback.onGetMessage("dismiss");
                                    if (medalToast == dialog) {
                                        medalToast = null;
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onTap() {
                            if (callback != null) {
                                try {
                                    callback.onGetMessage("click");
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };

                    // Only one medal toast is kept; an earlier one is dismissed first. Like the
                    // other dialogs, it is shown only when an activity is current.
                    if (medalToast != null) {
                        medalToast.dismiss();
                    }
                    if (currentActivity != null) {
                        medalToast = new MedalToast(currentActivity, message, id, listener);
                    }
                }
            });


        }

        @Override
        public void showNotice(String activity, int delay, int anim) throws RemoteException {
            // The activity argument is a name string passed to ActivityCleaner together with anim;
            // the notice is shown after the given delay, once the 100 ms timer fires.
            Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    if (currentActivity != null) {
                        ActivityCleaner.make(currentActivity, activity, anim).show(delay);
                    }
                }
            });
        }

        @Override
        public void shutDown() throws RemoteException {
            Log.v("exit", "shutDown");
            // Every tracked, not-yet-stopped activity is finished, and then System.exit(0) ends
            // the process. Both run on the calling binder thread without posting.
            if (activities.size() > 0) {
                for (Activity activity : activities) {
                    activity.finish();
                }
            }

            System.exit(0);
        }

        @Override
        public void showProbationTimeTip(String expireTime) throws RemoteException {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Same reuse-or-create rule as showCountDown.
                    if (probationTipDialog != null) {
                        probationTipDialog.show(expireTime);
                    } else if (currentActivity != null) {
                        probationTipDialog = new ProbationTipDialog(currentActivity);
                        probationTipDialog.show(expireTime);
                    }
                }
            });
        }

        @Override
        public void closeProbationTimeTip() throws RemoteException {
            Log.e("countDown", "closeProbationTimeTip");

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    // Nulled so the next tip is built against the activity current at that time.
                    if (probationTipDialog != null) {
                        probationTipDialog.dismiss();
                        probationTipDialog = null;
                    }
                }
            });
        }

        @Override
        public void loadAd(String slot) throws RemoteException {
            // adManager exists only after initSdkServices found an ad config; before that, load
            // and show requests are dropped. currentActivity is read when the runnable runs, not
            // when the call arrives.
            if (adManager != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adManager.loadAd(currentActivity, slot);
                    }
                });
            }
        }

        @Override
        public void showAd(final IAIDLBugoCallback callback, String slot) throws RemoteException {
            if (adManager != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Ad result strings are passed to the remote callback unchanged.
                        adManager.showAd(currentActivity, slot, new BugoCallback() {
                            @Override
                            public void onGetMessage(String msg) {
                                try {
                                    if (callback != null) {
                                        callback.onGetMessage(msg);
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void close() throws RemoteException {
            // Closes everything the service shows on this side.
            closeView();
            // closeView, closeCountDown and closeProbationTimeTip each post their own runnable, so
            // they run before the one below. The snackbar and medal fields are not nulled here;
            // their listeners clear them on dismiss.
            closeCountDown();
            closeProbationTimeTip();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }
                    if (medalToast != null) {
                        medalToast.dismiss();
                    }
                }
            });
        }

        @Override
        public void showSnackbar(final IAIDLBugoCallback callback, String viewId, String title, String content, int duration) throws RemoteException {
            // Same rules as showMessage; "click" on a tap, "dismiss" when it goes away.
            if (currentActivity != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.Listener listener = new MessageDialog.Listener() {
                            @Override
                            public void onDismiss(MessageDialog dialog) {
                                // The field is cleared before the callback is invoked, and whether
                                // or not that call succeeds.
                                if (snackbar == dialog) {
                                    snackbar = null;
                                }
                                try {
                                    callback.onGetMessage("dismiss");
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onTap() {
                                try {
                                    callback.onGetMessage("click");
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                        // Built with the plain MessageDialog constructor (title, content,
                        // duration) rather than the web factory used by showMessage.
                        snackbar = new MessageDialog(currentActivity, title, content, duration, listener);
                    }
                });
            }
        }

        @Override
        public void closeView() throws RemoteException {
            // The remote web view is the message dialog.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (messageDialog != null) {
                        messageDialog.dismiss();
                        messageDialog = null;
                    }
                }
            });
        }

        @Override
        public void updateDisplay(String json) throws RemoteException {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Display updates reach only an open message dialog; with none open they are
                    // discarded.
                    if (messageDialog != null) {
                        messageDialog.updateDisplay(json);
                    }
                }
            });
        }
    };

    /**
     * Except for maskController, these controllers receive the config in initContext. The update
     * callbacks above mutate them on the main thread.
     */
    private MaskOverlay maskController = new MaskOverlay();
    private EntryOverlay overlayController = new EntryOverlay();
    private ProbationHelper probationHelper = new ProbationHelper();
    private TipController tipController = new TipController();

    /**
     * Starts at 1 for the Activity passed to init, which is already started. Example: init from A
     * gives 1. A opens B: B starts, giving 2, then A stops, giving 1. Going home stops B, giving
     * 0, and 0 is reported. Returning to B does not increment because B is current, so
     * onActivityResumed resets the count to 1 and reports it.
     */
    private int startedCount = 1;

    /**
     * Replaced by the "bi" extra of the initial activity's intent; it becomes null if that extra
     * is absent.
     */
    private String launchTag = "";

    /**
     * Stops a second init call from registering the lifecycle callbacks twice.
     */
    private boolean lifecycleRegistered = false;

    /**
     * Started activities, newest first: each start inserts at index 0, and each stop removes the
     * activity.
     */
    private ArrayList<Activity> activities = new ArrayList<Activity>();
    /**
     * Overwritten from the BUGO_SDK meta-data. If meta-data exists without that key,
     * Bundle.getString yields null.
     */
    private String engineVersion = "0.0.0";
    /**
     * Initially defaultChannel; replaced at the end of initContext by the channel that
     * WalleChannelReader reads.
     */
    private String branch = defaultChannel;


    public static BugoManager getInstance() {

        return instance;
    }

    private BugoManager() {
        Log.e("magic", "android magic 20210813");
    }

    /**
     * Requires config.getContext() to be an Activity; otherwise initContext throws before any
     * binding. A repeated call skips re-registering lifecycle callbacks but binds again with a new
     * connection.
     */
    @MainThread
    public void init(BugoConfig config, BugoEventHandler handler) {
        this.config = config;
        this.eventHandler = handler;
        this.appContext = config.getAppContext();

        // Runs before binding so launchTag, the ad channel, engineVersion and branch are set
        // before onServiceConnected and initSdkServices read them.
        initContext();

        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                Log.e("IPC", "onServiceConnected");
                // Wraps the binder in the IBugoSDK proxy; all outgoing calls go through this
                // field.
                BugoManager.this.service = IBugoSDK.Stub.asInterface(service);
                BugoManager.this.serviceConnection = this;
                try {
                    Log.e("bugo", "onServiceConnected，sdk init");
                    // The local callbacks are attached first so the service can reach them, and
                    // its init needs the point bridge. After that the count, push token and launch
                    // tag are sent. The token is still null unless its listener already fired; it
                    // is sent again when it arrives.
                    BugoManager.this.service.attachServices(serviceCallback, pointService);
                    BugoManager.this.service.initialize();

                    reportActiveCount();
                    reportPushToken();
                    reportLaunchTag();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e("IPC", "onServiceDisconnected");
                // Outgoing calls become no-ops until a later onServiceConnected assigns a proxy
                // again.
                serviceConnection = null;
                BugoManager.this.service = null;
            }
        };


        // BIND_AUTO_CREATE creates the service if it is not running; the result only says whether
        // the bind request was accepted.
        boolean success = appContext.bindService(
                new Intent(appContext, BugoService.class), conn,
                Context.BIND_AUTO_CREATE);
        if (success) {
            Log.e("IPC", "bindSuccess");
        } else {
            Log.e("IPC", "bind Fail");
            // The connection is released even when binding was refused, so no registration is left
            // behind.
            appContext.unbindService(conn);
        }

    }

    /**
     * The callback is wrapped in BugoCallbackAdapter so the service can call it over AIDL. Before
     * connection, the registration is dropped and is not replayed later.
     */
    public void registerCallback(BugoCallback callback) {
        if (service != null) {
            try {
                service.registerCallback(new BugoCallbackAdapter(callback));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as registerCallback, but the service files the adapter under eventId.
     */
    public void registerEventCallback(int eventId, BugoCallback callback) {
        if (service != null) {
            try {
                service.registerCallbackWithType(eventId, new BugoCallbackAdapter(callback));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards a shutdown request; the service may answer through serviceCallback.shutDown, which
     * finishes activities and exits.
     */
    public void shutdown() {
        if (service != null) {
            try {
                service.shutdown();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void callService(String serviceId, BugoCallback callback) {
        if (service != null) {

            // A null callback is sent as null, so the request gets no reply channel.
            IAIDLBugoCallback callbackAdapter = callback != null ? new BugoCallbackAdapter(callback) : null;

            try {
                service.sendRequest(serviceId, callbackAdapter);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    public void callServiceWithArg(String serviceId, String params, BugoCallback callback) {
        if (service != null) {

            IAIDLBugoCallback callbackAdapter = callback != null ? new BugoCallbackAdapter(callback) : null;

            try {
                // params is passed to the service as is; this is otherwise identical to
                // callService.
                service.requestWithParams(serviceId, params, callbackAdapter);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Throws RuntimeException when the config context is not an Activity. That activity becomes
     * current and is placed first in activities.
     */
    private void initContext() {
        if (!(config.getContext() instanceof Activity)) {
            throw new RuntimeException("not init from activity");
        }
        currentActivity = (Activity) config.getContext();
        // Already started, so the lifecycle callbacks below never add it.
        if (!activities.contains(currentActivity)) {
            activities.add(0, currentActivity);
        }
        Intent intent = currentActivity.getIntent();
        if (intent != null) {
            // getStringExtra returns null when "bi" is missing, so reportLaunchTag may log null.
            launchTag = intent.getStringExtra("bi");
        }

        // Callbacks are registered only when the app context is an Application and only once per
        // process.
        if (config.getAppContext() instanceof Application && !lifecycleRegistered) {
            lifecycleRegistered = true;
            Application app = (Application) config.getAppContext();
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    Log.v("activity", "onActivityCreated:" + activity.getClass().getCanonicalName());
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Log.v("activity", "onActivityStarted:" + activity.getClass().getCanonicalName());
                    // The current activity is not counted again. When the app returns from the
                    // background to the same activity, the count stays 0 here and
                    // onActivityResumed restores it to 1; through another activity it becomes 1
                    // here and is reported at once.
                    if (currentActivity != activity) {
                        startedCount++;
                        if (startedCount == 1) {
                            reportActiveCount();
                        }
                    }
                    // Each started activity keeps the screen on until it is destroyed, where the
                    // flag is cleared.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Inserted at the front so the list stays newest first.
                    activities.add(0, activity);
                    // Each newly started activity gets the current mask state.
                    maskController.refresh(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {

                    // The resumed activity becomes the target for every later dialog, overlay and
                    // ad call.
                    currentActivity = activity;

                    if (startedCount == 0) {
                        startedCount = 1;
                        reportActiveCount();
                    }

                    Log.v("activity", "onActivityResumed:" + activity.getClass().getCanonicalName());

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Log.v("activity", "onActivityPaused:" + activity.getClass().getCanonicalName());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Log.v("activity", "onActivityStopped:" + activity.getClass().getCanonicalName());
                    // The count is reported at every stop, so 0 reaches the service whenever the
                    // last started activity stops.
                    activities.remove(activity);
                    startedCount--;
                    reportActiveCount();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    Log.v("activity", "onActivitySaveInstanceState:" + activity.getClass().getCanonicalName());
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Log.v("activity", "onActivityDestroyed:" + activity.getClass().getCanonicalName());
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Cleared so no new dialog is built on a destroyed activity; the next resume
                    // sets it again.
                    if (currentActivity == activity) {
                        currentActivity = null;
                    }
                    if (activity == appContext) {
                        appContext.unbindService(serviceConnection);
                        serviceConnection = null;
                        service = null;
                        Log.e("IPC", "unbindService");
                    }
                }
            });
        }

        // Each controller reads its settings from the config once, here.
        overlayController.applyConfig(config);
        probationHelper.applyConfig(config);
        tipController.applyConfig(config);


        // Stays "null" if meta-data is absent or the package lookup fails. If meta-data lacks the
        // key, it becomes a real null, which isEmpty guards before trim.
        String adChannel = "null";

        try {
            ApplicationInfo appInfo = config.getAppContext().getPackageManager()
                    .getApplicationInfo(config.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                adChannel = appInfo.metaData.getString("BUGO_AD_CHANNEL");
                engineVersion = appInfo.metaData.getString("BUGO_SDK");

                if (!TextUtils.isEmpty(adChannel)) {
                    adChannel = adChannel.trim();
                }
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The config receives the trimmed ad channel, or "null", or null.
        config.updateAdChannel(adChannel);

        Log.v("ad", "AdChannel=" + adChannel);

        // Overwrites the default branch with the channel read from the APK.
        branch = WalleChannelReader.getChannel(config.getAppContext(), defaultChannel);
    }

    /**
     * Runs on the main thread after service event 10. It configures points, creates the ad manager
     * only when ad config exists, starts crash reporting tagged with engineVersion and branch from
     * initContext, installs CrashHandler, and starts listening for the push token.
     */
    private void initSdkServices() {
        pointService.configurePoint(config);
        if (config.isAdConfigExist()) {
            adManager = new BugoAD();
            adManager.init(config.getAppContext(), config.getAdAppId(), config.getAdAppKey());

        }

        String appKey = "YOUR_CRASHHUNTER_APP_KEY";
        String project = "YOUR_CRASHHUNTER_PROJECT";
        // All parameters, branch and callback are set before startHuntingCrash so that they are in
        // place when hunting starts.
        NTCrashHunterKit.sharedKit().init(config.getAppContext());
        NTCrashHunterKit.sharedKit().setParam("project", project);
        NTCrashHunterKit.sharedKit().setParam("appkey", appKey);
        NTCrashHunterKit.sharedKit().setParam("engine_version", engineVersion);
        NTCrashHunterKit.sharedKit().setParam("res_version", DisplayUtil.getResVersion(config.getAppContext()));
        NTCrashHunterKit.sharedKit().setBranch(branch);
        NTCrashHunterKit.sharedKit().setJavaCrashCallBack(new JavaCrashCallBack() {
            @Override
            public void crashCallBack(Throwable e) {
                // Java crashes caught by the kit get server_name "game" added before the report is
                // written.
                NTCrashHunterKit.sharedKit().setParam("server_name", "game");
                Log.e("appdump", "主进程捕捉到错误啦", e);
            }
        });
        NTCrashHunterKit.sharedKit().startHuntingCrash();

        CrashHandler.getInstance().install(config.getAppContext());
        try {
            // The token is stored and sent only on code 0 with a non-empty token. Otherwise the
            // code, message and data are just logged and pushToken keeps its old value.
            pointService.callMethod("addPushTokenListener", null, new ChannelService() {
                @Override
                public void onResult(int code, String msg, String token) throws RemoteException {
                    Log.v("point", "data=" + token);
                    if (code == 0 && !TextUtils.isEmpty(token)) {
                        Log.e("point", "^^^^^^^^^push token^^^^^^:" + token);
                        pushToken = token;
                        reportPushToken();
                    } else {
                        Log.e("point", "code=" + code + ",error=" + msg);
                        Log.e("point", "data=" + token);
                    }
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });
        } catch (RemoteException e) {
            Log.e("point", e.getMessage());
        }
    }

    /**
     * Called both on connect and when a token arrives. Whichever comes second delivers the real
     * token: before connect this is a no-op, and onServiceConnected sends it again.
     */
    private void reportPushToken() {
        if (service != null) {
            try {
                service.setChannel(pushToken);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the launch tag once per connection through logEvent.
     */
    private void reportLaunchTag() {
        if (service != null) {
            try {
                service.logEvent(launchTag);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the current startedCount through setUserData; it is skipped while disconnected, and
     * the next connect sends the value at that time.
     */
    private void reportActiveCount() {
        if (service != null) {
            try {
                service.setUserData(startedCount);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
