/*
 * Runs on the SDK side as a bound service and exposes one IBugoSDK binder, where each method turns
 * a game request into a call on Core, Game or Common. Callbacks from the game arrive as
 * IAIDLBugoCallback and are either wrapped by toBugoCallback or answered as JSON through reply.
 * initialize must run before the calls that depend on Core's config, and attachServices must run
 * before events go back to the game.
 */
package com.netease.bugo.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.netease.bugo.sdk.AdService;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.Game;
import com.netease.bugo.sdk.IAIDLBugoCallback;
import com.netease.bugo.sdk.IBugoSDK;
import com.netease.bugo.sdk.IDeviceCallback;
import com.netease.bugo.sdk.LoginCallback;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK side. Its binder drives Core, Game and Common for the game side's BugoManager.
 */
public class BugoService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // BugoSDK gets the application context here, before any binder call can arrive.
        BugoSDK.getInstance().init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub object.
        return binder;
    }

    private final IBugoSDK.Stub binder = new IBugoSDK.Stub() {
        // The incoming callback must not be null here, because reply calls it directly, while the
        // other methods pass theirs through toBugoCallback.
        @Override
        public void registerCallback(final IAIDLBugoCallback callback) {
            // Manual login: cancel and failure give codes 1002 and 1001, success code 0 with the
            // user JSON.
            Core.getInstance().getGame().login(new LoginCallback() {
                @Override
                public void onCancel() {
                    reply(callback, 1002, ErrorMessages.getErrorMessage(1002));
                }

                @Override
                public void onFailure(int code, String msg) {
                    reply(callback, 1001, ErrorMessages.getErrorMessage(1001) + " (" + code + "): " + msg);
                }

                @Override
                public void onSuccess(String msg) {
                    reply(callback, 0, msg);
                }
            });
        }

        @Override
        public void registerCallbackWithType(int type, IAIDLBugoCallback callback) {
            // type is handed to Game.auth as it is.
            Core.getInstance().getGame().auth(type, toBugoCallback(callback));
        }

        @Override
        public void initialize() {
            // Posted to the main thread, so Core.init and initModules run there, after initialize
            // has already returned. A call that reaches Core before the post runs sees no config;
            // getScreenDirection, for example, then reports portrait.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Game.sendEvent reaches the game through the bridge set by attachServices.
                    Core.getInstance().init(new BugoConfig(getApplicationContext()), new BugoEventHandler() {
                        @Override
                        public void onEvent(int id, String param) {
                            try {
                                Core.getInstance().getBridge().onEvent(id, param);
                            } catch (RemoteException e) {
                                // A failed delivery is only logged, and that event is lost.
                                e.printStackTrace();
                            }
                        }
                    });
                    // Modules start only after Core has its config and event handler.
                    Core.getInstance().initModules();
                }
            });
        }

        @Override
        public void shutdown() {
            Core.getInstance().getCommon().shutdown();
        }

        @Override
        public void sendRequest(String jsonTemplate, IAIDLBugoCallback callback) {
            Core.getInstance().getGame().gotoMarket(jsonTemplate, toBugoCallback(callback));
        }

        @Override
        public void attachServices(AdService adService, IDeviceCallback pointServiceCallback) {
            // Both binders from the game side are stored in Core; the IDeviceCallback serves the
            // channel calls.
            Core.getInstance().setBridges(adService, pointServiceCallback);
        }

        @Override
        public void setUserData(int count) {
            // count is the number of started game activities; none means the game is in the
            // background.
            Core.getInstance().getGame().updateBackgroundStatus(count > 0 ? Game.STATUS_GAME : Game.STATUS_BACKEND);
        }

        @Override
        public void setChannel(String token) {
            // The string passed in is stored as Common's push token.
            Core.getInstance().getCommon().setPushToken(token);
        }

        @Override
        public void logEvent(String tag) {
            // tag is stored as Common's start info.
            Core.getInstance().getCommon().setStartInfo(tag);
        }

        @Override
        public void requestWithParams(String api, String jsonParams, IAIDLBugoCallback callback) {
            Core.getInstance().getGame().call(api, jsonParams, toBugoCallback(callback));
        }

        @Override
        public void notifyEvent(String jsonEvent) {
            // Forwarded as message "notify_event" with the JSON string as its only argument.
            Core.getInstance().sendMsg("notify_event", new Object[]{jsonEvent});
        }
    };

    /**
     * Null stays null, so Game sends no callback id.
     */
    private static BugoCallback toBugoCallback(final IAIDLBugoCallback callback) {
        if (callback == null) {
            return null;
        }
        return new BugoCallback() {
            @Override
            public void onGetMessage(String msg) {
                // If the game process is gone, the RemoteException is logged and the message is
                // dropped.
                try {
                    callback.onGetMessage(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Sends {"code": code, "msg": msg}.
     */
    private static void reply(IAIDLBugoCallback callback, int code, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg);
            // A JSONException or RemoteException is only logged, so the game gets no reply in that
            // case.
            callback.onGetMessage(json.toString());
        } catch (JSONException | RemoteException e) {
            e.printStackTrace();
        }
    }
}
