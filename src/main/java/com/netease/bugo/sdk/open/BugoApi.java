/*
 * Static entry points that hand every request to the BugoManager singleton. init configures it,
 * auth and login register callbacks, and call, rate and the deprecated methods dispatch named
 * services or a shutdown.
 */
package com.netease.bugo.sdk.open;

import android.annotation.SuppressLint;
import android.util.Log;

import com.netease.bugo.sdk.core.BugoManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 该类为核心接口
 */
public class BugoApi {

    /**
     * 初始化(请在Application中尽早初始化)
     *
     * @param config BugoConfig实例
     */
    @SuppressLint("CheckResult")
    public static void init(BugoConfig config, BugoEventHandler eventHandler) {
        Log.d("bugu", "Api:Init");
        // The config is delivered through the main-thread scheduler, so BugoManager's init runs on
        // the main thread and may run after this method returns. Calls made right after init can
        // reach the manager before it is set up.
        Observable.just(config)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BugoConfig>() {
                    @Override
                    public void accept(BugoConfig config) throws Exception {
                        BugoManager.getInstance().init(config, eventHandler);
                    }
                });
    }

    /**
     * 初始化后，注册登录状态回调
     *
     * @param event    回调事件id
     * @param callback onGetMessage回调结果
     */
    public static void auth(int event, BugoCallback callback) {
        BugoManager.getInstance().registerEventCallback(event, callback);
    }

    /**
     * 显示登录界面
     *
     * @param callback 注册回调，查看登录状态变化
     */
    public static void login(BugoCallback callback) {
        // Only registers the callback with the manager; this method itself opens nothing.
        BugoManager.getInstance().registerCallback(callback);
    }

    /**
     * 以下函数仅为实现旧的open的函数，新的项目请不要使用
     */
    @Deprecated
    public static void show() {
    }

    @Deprecated
    public static void showMarket() {
        // Calls shutdown on the manager rather than any service.
        BugoManager.getInstance().shutdown();
    }

    @Deprecated
    public static void showMarketWithCallBack(String market, BugoCallback callback) {
        BugoManager.getInstance().callService(market, callback);
    }

    /**
     * lua里使用的接口
     *
     * @param service  服务
     * @param argument 参数
     * @param callback 回调
     */
    public static void call(String service, String argument, BugoCallback callback) {
        Log.v("api", "call:" + service + " " + argument);
        BugoManager.getInstance().callServiceWithArg(service, argument, callback);
    }

    /**
     * 调用_rate服务
     */
    public static void rate() {
        // Dispatches the "_rate" service with no argument and no callback, so its result is not
        // reported back.
        BugoManager.getInstance().callServiceWithArg("_rate", null, null);
    }
}
