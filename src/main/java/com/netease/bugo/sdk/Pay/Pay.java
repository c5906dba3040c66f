/*
 * Connects Lua payment calls to Alipay and to the channel service. AliPayAsync runs the Alipay
 * PayTask on an io thread through RxJava, turns the result map into a Lua table and calls the Lua
 * callback on the main thread. The two channel methods pass their request to Core's point bridge
 * and relay the (code, msg, data) reply to Lua unchanged. Every method returns a status array at
 * once, where code 0 means the request was started, not that the payment succeeded.
 */
package com.netease.bugo.sdk.Pay;

import android.os.RemoteException;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.netease.bugo.sdk.ChannelService;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IPay;
import com.netease.bugo.sdk.util.LuaMapConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.keplerproject.luajava.LuaObject;

public class Pay implements IPay {
    @Override
    public Object[] AliPayAsync(final LuaObject callback, final Object ctx, final String payInfo) {
        // Without a current activity, -101 is returned and no task is started; the activity is
        // fetched again when subscribe runs, so the PayTask uses whichever activity is current on
        // the io thread.
        if(BugoSDK.getInstance().getCurrentActivity() == null) return new Object[]{-101,null};
        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {

            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                PayTask alipay = new PayTask(BugoSDK.getInstance().getCurrentActivity());
                // payV2 blocks until the payment flow returns, which is why this work is placed on
                // Schedulers.io().
                Map<String, String> result = alipay.payV2(payInfo, true);
                //传递给调用方
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> result) throws Exception {
                // The result map becomes a Lua table in the callback's own Lua state, so Lua gets
                // one table argument.
                Core.getInstance().callLuaFunction(callback, ctx,
                        new Object[]{LuaMapConverter.convert(callback.getLuaState(), result)});
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any exception thrown in subscribe, including one from payV2, ends up here; the
                // Lua callback is then never called.
                Core.getInstance().reportError(-5, throwable, null);
            }
        });
        return new Object[]{0,null};
    }

    @Override
    public Object[] channelPayAsync(final LuaObject callback, final Object ctx,
                                    final String element) {
        try {
            Core.getInstance().getPointBridge().pay(element, new ChannelService.ChannelCallback() {
                @Override
                public void onResult(int code, String msg, String data) throws RemoteException {
                    Log.e("channelPay", "渠道支付回调" + code);
                    Core.getInstance().callLuaFunction(callback, ctx,
                            new Object[]{code, msg, data});
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            // Only a RemoteException thrown by the bridge call itself returns -1; failures
            // reported later arrive through onResult with their own code.
            return new Object[]{-1,"远程调用失败"};
        }
        return new Object[]{0,null};
    }
    @Override
    public Object[] channelFindOrderAsync(final LuaObject callback, final Object ctx,
                                    final String element) {
        try {
            // Order lookup has no dedicated bridge method and goes through the generic invoke with
            // the name "findOrder".
            Core.getInstance().getPointBridge().invoke("findOrder",element, new ChannelService.ChannelCallback() {
                @Override
                public void onResult(int code, String msg, String data) throws RemoteException {
                    Log.e("channelFindOrder", "渠道支付查询回调" + code);
                    Core.getInstance().callLuaFunction(callback, ctx,
                            new Object[]{code, msg, data});
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[]{-1,"远程调用失败"};
        }
        return new Object[]{0,null};
    }
}
