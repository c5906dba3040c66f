/*
 * Java side of the game bridge. Requests go out as named messages through Core.sendMsg, and
 * results come back through the IGame methods, which hand them to stored callbacks. Auth callbacks
 * wait in a list until authComplete, and generic and market callbacks wait in a map keyed by
 * random UUIDs until commonCallback. A single login callback is held until a cancel, fail or
 * success result. Parent-center, market and status requests pass through RxJava streams that
 * deliver on the main thread.
 */
package com.netease.bugo.sdk;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.lua.interfaces.IGame;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoEventHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Game implements IGame {
    /**
     * Status values given to updateBackgroundStatus are forwarded unchanged, and a value is sent
     * only when it differs from the last one.
     */
    public static final int STATUS_SDK = 0;
    public static final int STATUS_GAME = 1;
    public static final int STATUS_BACKEND = 2;
    private List<BugoCallback> authCallbacks = new ArrayList<>();

    /**
     * Starts at -1, which matches none of the status constants, so the first status reported is
     * always sent.
     */
    private int lastState = -1;
    private Map<String, BugoCallback> commonCallbackMap = new HashMap<>();
    private LoginCallback loginCallback;
    private ObservableEmitter<Object> mParentCenterEmitter;
    private Disposable mParentCenterDisposable;
    private ObservableEmitter<Object[]> mMarketEmitter;
    private Disposable mMarketDisposable;
    private ObservableEmitter<Integer> mStatusEmitter;
    private Disposable mStatusDisposable;

    public Game() {
        // Observable.create runs its subscribe callback during subscribe(), so each emitter field
        // is set before the constructor returns, and gotoMarket, parentCenter and
        // updateBackgroundStatus can use it at once.
        mParentCenterDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                mParentCenterEmitter = emitter;
            }
        })
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    // throttleFirst passes the first event and drops any others within the next
                    // 500 ms, so two parent-center taps 200 ms apart open it only once.
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.e("rx", "ParentCenter");
                        Core.getInstance().sendMsg("/parent_control/open_parent_control", null);
                    }
                });
        mMarketDisposable = Observable.create(new ObservableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(final ObservableEmitter<Object[]> emitter) throws Exception {
                mMarketEmitter = emitter;
            }
        })
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object[]>() {
                    // The market stream uses the same 500 ms throttle, so a request that arrives
                    // inside the window is not sent to Core.
                    @Override
                    public void accept(Object[] o) throws Exception {
                        openGameCenter(o);
                    }

                    public void openGameCenter(Object[] o) throws Exception {
                        Log.e("rx", "ParentCenter");
                        Core.getInstance().sendMsg("open_game_center", o);
                    }
                });
        mStatusDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                // serialize() lets updateBackgroundStatus be called from several threads without
                // onNext calls overlapping.
                mStatusEmitter = emitter.serialize();
            }
        })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer o) throws Exception {
                        updateStatus(o);
                    }

                    public void updateStatus(Integer status) throws Exception {
                        // Example: the statuses 1, 1, 2 send only 1 and 2, because the repeated 1
                        // matches lastState.
                        if (status != lastState) {
                            lastState = status;
                            Core.getInstance().sendMsg("/app/update_background_status", new Object[]{lastState});
                        }
                    }
                });

    }

    private void checkThreadAndSendMsg(final String message, final Object[] data) {
        if (message == null)
            return;

        // On the main looper the message is sent at once; from any other thread it is posted to
        // the main looper and sent later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Core.getInstance().sendMsg(message, data);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Core.getInstance().sendMsg(message, data);
                }
            });
        }
    }

    /**
     * 发送auth消息，结果由authComplete回传
     */
    @MainThread
    public void auth(int gameId, BugoCallback callback) {
        // Callbacks pile up, so several auth requests made before a result all receive that one
        // result in authComplete.
        authCallbacks.add(callback);
        checkThreadAndSendMsg("auth", new Object[]{gameId});
    }

    /**
     * 将auth结果交给所有等待中的回调，然后清空
     */
    @Override
    public Object[] authComplete(String code) {
        // Null entries are skipped, and the list is cleared afterwards, so each callback fires
        // once.
        for (BugoCallback callback : authCallbacks) {
            if (callback != null)
                callback.onGetMessage(code);
        }

        authCallbacks.clear();
        return new Object[]{0, null};
    }

    @MainThread
    public void autoLogin(LoginCallback callback) {
        loginCallback = callback;
        checkThreadAndSendMsg("sdk_login", null);
    }


    @MainThread
    public void call(String name, String args, BugoCallback callback) {
        String callbackName = null;
        if (callback != null) {
            // A random UUID keys the callback so that commonCallback can find it when the result
            // names it; with no callback, the id sent is null.
            callbackName = UUID.randomUUID().toString();
            commonCallbackMap.put(callbackName, callback);
        }
        // The message name is the caller's name, and the data holds two items: args and the
        // callback id.
        checkThreadAndSendMsg(name, new Object[]{args, callbackName});
    }

    /**
     * 按id取出已登记的callback并调用
     *
     * @param callbackName callback的id
     * @param json         返回给callback的数据
     */
    @Override
    public Object[] commonCallback(String callbackName, String json) {
        if (callbackName == null)
            return new Object[]{-1, "callback id is null"};

        // remove makes each callback fire at most once; an unknown or already used id is ignored
        // but still returns success.
        BugoCallback callback = commonCallbackMap.remove(callbackName);
        if (callback != null) {
            Log.v("bugo", " callback:" + json);
            callback.onGetMessage(json);
        }
        return new Object[]{0, null};
    }

    @MainThread
    public void gotoMarket() {
        // 调用原生播放点击音效
        String soundId = "sid_" + System.currentTimeMillis();
        // The click sound plays here, before the throttle, so every tap makes a sound even when
        // the request is dropped.
        Core.getInstance().getMedia().playSoundAsync(null, null, soundId, "click_general.mp3", 1);

        // This version emits an empty array, so open_game_center gets no args and no callback id.
        mMarketEmitter.onNext(new Object[0]);
    }

    @MainThread
    public void gotoMarket(String args, BugoCallback callback) {
        // 调用原生播放点击音效
        String soundId = "sid_" + System.currentTimeMillis();
        Core.getInstance().getMedia().playSoundAsync(null, null, soundId, "click_general.mp3", 1);

        String callbackName = null;
        if (callback != null) {
            callbackName = UUID.randomUUID().toString();
            commonCallbackMap.put(callbackName, callback);
        }
        mMarketEmitter.onNext(new Object[]{args,callbackName});
    }

    /**
     * Like autoLogin, this replaces any pending login callback; the login result methods clear it
     * after one use.
     */
    public void login(LoginCallback callback) {
        loginCallback = callback;
        checkThreadAndSendMsg("manual_login", null);
    }

    @Override
    public Object[] loginCancel() {
        if (loginCallback != null) {
            loginCallback.onCancel();
            loginCallback = null;
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] loginFail(int errorCode, String message) {
        if (loginCallback != null) {
            loginCallback.onFailure(errorCode, message);
            loginCallback = null;
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] loginSuccess(String message) {
        // The user id and name are copied into the crash handler's default post entity; a message
        // that is not JSON, or has no id or name, is skipped after the exception is printed.
        if (message != null) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                String userId = jsonObject.getString("id");
                String userName = jsonObject.getString("name");
                setAppDumpUserInfo(userId, userName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Update checks run only when a login callback is pending, so a success with no caller
        // waiting just records the user info.
        if (loginCallback != null) {
            BundleManager.getInstance().checkUpdate();
            AssetsManager.getInstance().checkUpdate();
            CocosManager.getInstance().checkUpdate();

            loginCallback.onSuccess(message);
            loginCallback = null;
        }
        return new Object[]{0, null};
    }

    @MainThread
    public void parentCenter() {
        Log.e("rx", "ParentCenter click");
        mParentCenterEmitter.onNext(new Object());
    }

    @Override
    public Object[] sendEvent(int action, String param) {
        Log.e("sendEvent", action + "   " + param);
        // Events are dropped without notice when no event handler is registered with Core.
        BugoEventHandler bugoEventHandler = Core.getInstance().getEventHandler();
        if (bugoEventHandler != null) {
            bugoEventHandler.onEvent(action, param);
        }
        return new Object[]{0, null};
    }


    private void setAppDumpUserInfo(String userId, String userName) {
        MyPostEntity postEntity = AndroidCrashHandler.getInstance().getNetworkUtils()
                .getDefaultPostEntity();
        postEntity.setParam("uid", userId);
        postEntity.setParam("username", userName);

    }

    public void updateBackgroundStatus(int status) {
        // The status stream delivers this on the main thread and passes it on only if it differs
        // from the last status.
        mStatusEmitter.onNext(status);
    }
}
