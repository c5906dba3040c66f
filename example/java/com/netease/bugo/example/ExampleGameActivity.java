/*
 * Starts the SDK with a config built from this activity and an event handler that prints every
 * event id. When event 10 arrives, the handler posts play() to run later. play() chains its
 * requests through Printer callbacks: each Printer prints its label and the answer, then runs its
 * next() hook. So auth is sent only from inside login's callback, and the two calls and rate only
 * from inside auth's.
 */
package com.netease.bugo.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.netease.bugo.sdk.open.BugoApi;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;

/**
 * The game's part only: init with the bugo.config asset, then, once the SDK reports it is ready
 * (event 10), login, auth, a call of a Lua module function and rate. Each answer is printed.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugoApi.init(new BugoConfig(this), new BugoEventHandler() {
            @Override
            public void onEvent(int id, String param) {
                System.out.println("event: " + id);
                if (id == 10) {
                    // Not from inside the SDK's own event: the requests go out once it returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            play();
                        }
                    });
                }
            }
        });
    }

    /**
     * One request at a time: the channel SDK answers only its latest login, so auth waits for the
     * login's answer.
     */
    private void play() {
        BugoApi.login(new Printer("login") {
            @Override
            void next() {
                BugoApi.auth(0, new Printer("auth") {
                    @Override
                    void next() {
                        // Both calls go out back to back without waiting; each answer prints under
                        // its own label, so the two can be told apart in whatever order they come.
                        BugoApi.call("Common.resourceIsExist", "bugo.config", new Printer("call Common.resourceIsExist(\"bugo.config\")"));
                        BugoApi.call("Common.resourceIsExist", "no/such.file", new Printer("call Common.resourceIsExist(\"no/such.file\")"));
                        BugoApi.rate();
                        System.out.println("rate: sent (it has no callback)");
                    }
                });
            }
        });
    }

    /**
     * Prints each answer under a fixed label and then hands control to next(), the only step a
     * subclass changes.
     */
    private static class Printer implements BugoCallback {
        private final String request;

        Printer(String request) {
            this.request = request;
        }

        @Override
        public void onGetMessage(String msg) {
            System.out.println(request + " -> " + msg);
            // next() runs after the print, so the following request is sent from inside this
            // callback.
            next();
        }

        /**
         * Empty by default: a Printer created without an override ends its chain.
         */
        void next() {
        }
    }
}
