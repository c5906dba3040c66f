/*
 * Lua-facing account layer that routes each login kind to its own authorizer or SDK and reports
 * results back to Lua callbacks. init must run first: it builds the authorizers from the config
 * and starts the one-pass SDK only when both one-pass biz ids are present. WeChat, mini-program
 * and QQ logins register the callback under a fresh uuid in a shared handler; URS requests get a
 * handler each; channel calls relay (code, msg, data) straight back. Every method returns an array
 * whose first element is a status code and second a message, followed by any payload; the shared
 * user list is kept in one file under the device's writable root.
 */
package com.netease.bugo.sdk.account;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.ChannelService;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IAccount;
import com.netease.bugo.sdk.login.MiniAuthorizer;
import com.netease.bugo.sdk.login.QqAuthorizer;
import com.netease.bugo.sdk.login.UrsAuthorizer;
import com.netease.bugo.sdk.login.WxAuthorizer;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.FileUtils;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.OnePassLoginTicket;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.urs.android.sfl.OnePassSdk;
import com.netease.urs.android.sfl.OnePassSdkConfig;
import com.netease.urs.android.sfl.OnePassSdkFactory;
import com.netease.urs.android.sfl.SdkHelper;
import com.netease.urs.android.sfl.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import org.keplerproject.luajava.LuaObject;

public class Account implements IAccount {
    private WxAuthorizer mWxAuthorizer;
    private QqAuthorizer mQQAuthorizer;
    private UrsAuthorizer mUrsAuthorizer;
    private MiniAuthorizer mMiniAuthorizer;
    private WxCallbackHandler mWxCallback;
    private QqCallbackHandler mQQCallback = new QqCallbackHandler();
    /**
     * Set to true only at the end of init, after the one-pass SDK has been created.
     */
    private boolean mIsSupportOnePass = false;
    private OnePassSdk mOnePassSdk;
    private static final int SIZE = 4096;
    private static final String USERS_FILE = "users";
    /**
     * Product key used both to create the one-pass SDK and to look up the URS config in
     * opTicketLoginAsync.
     */
    private String mUrsProduct;

    public Account() {
        mWxCallback = new WxCallbackHandler();
    }

    public void init(BugoConfig sdkConfig) {
        // Authorizers are set up before either early return, so logins other than one-pass work
        // without one-pass ids.
        initAuthorizers(sdkConfig);

        // With no one-pass biz id, mUrsProduct stays null and mOnePassSdk is never created, so the
        // op methods return -1.
        if (sdkConfig == null || TextUtils.isEmpty(sdkConfig.getUrsOnePassBizId()))
            return;

        mUrsProduct = sdkConfig.getUrsProduct();
        Log.v("onepass", "product:" + mUrsProduct);
        // Here the product is already recorded, but an empty YD biz id still leaves one-pass off.
        if (TextUtils.isEmpty(sdkConfig.getYDBizId()))
            return;


        // The factory is initialised for this product before getInstance asks for the same
        // product.
        OnePassSdkFactory.init(mUrsProduct, new OnePassSdkConfig(sdkConfig.getYDBizId()));
        mOnePassSdk = OnePassSdkFactory.getInstance(mUrsProduct);
        mIsSupportOnePass = true;
    }

    @Override
    public Object[] sharedUsers() {
        // A missing file is created empty, so a first call returns an empty string. A read failure
        // also still returns code 0, with an empty string.
        String users = "";
        try {
            File file = new File(FileUtils.getDeviceWritableRootPath() + "/" + USERS_FILE);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileInputStream fis = new FileInputStream(file);
            byte[] bytes = new byte[SIZE];
            int len;
            // The file is read in SIZE-byte (4096) chunks and decoded once whole, so a character
            // split between two chunks stays intact.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                while ((len = fis.read(bytes)) > 0){
                    out.write(bytes, 0, len);
                }
            } finally {
                fis.close();
            }
            // Decoded with the platform default charset, the same one saveSharedUsers uses in
            // getBytes, so a saved list reads back unchanged.
            users = out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Object[]{0,null,users};
    }

    @Override
    public Object[] saveSharedUsers(String userList) {
        try {
            File file = new File(FileUtils.getDeviceWritableRootPath() + "/" + USERS_FILE);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates the file, so each save replaces the whole list rather
            // than appending.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(userList.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The status is 0 even when writing failed, since the exception is only printed.
        return new Object[]{0,null};
    }

    @Override
    public Object[] wxLoginAsync(LuaObject callback, Object ctx) {
        // A fresh uuid per call keeps two overlapping WeChat logins from overwriting each other's
        // callback.
        String uuid = UUID.randomUUID().toString();
        // The uuid keys the callback in mWxCallback and is passed to the authorizer so the result
        // can find its way back.
        mWxCallback.register(uuid, callback, ctx);
        mWxAuthorizer.authorize(null, uuid);
        return new Object[]{0,null};
    }

    @Override
    public Object[] miniLoginAsync(LuaObject callback, Object ctx, String info) {
        String uuid = UUID.randomUUID().toString();
        // This shares mWxCallback with WeChat login. The uuid is not passed to the authorizer, so a
        // result arriving without a key is matched to the most recently registered uuid.
        mWxCallback.register(uuid, callback, ctx);
        mMiniAuthorizer.authorize(null, info);
        return new Object[]{0,null};
    }

    @Override
    public Object[] requestVerifyCodeAsync(LuaObject callback, Object ctx, String phone) {
        // Only null is rejected; an empty phone string is passed on to the authorizer.
        if (phone == null) return new Object[]{-1,"手机号码不能为空"};
        // Each request gets its own UrsCallbackHandler, so concurrent requests share no callback
        // state.
        mUrsAuthorizer.requestVerifyCode(phone, new UrsCallbackHandler(callback, ctx));
        return new Object[]{0,null};
    }

    @Override
    public Object[] ursLoginPhoneAsync(LuaObject callback, Object ctx, String phone, String verifyCode) {
        if (phone == null) return new Object[]{-1,"手机号码不能为空"};
        if (verifyCode == null) return new Object[]{-1,"验证码不能为空"};
        mUrsAuthorizer.loginByPhone(phone, verifyCode, new UrsCallbackHandler(callback, ctx));
        return new Object[]{0,null};
    }

    @Override
    public Object[] wxAvailable() {
        // Availability is the third element; this needs mWxAuthorizer, which exists only if init
        // saw a WeChat app id.
        return new Object[]{0,null,mWxAuthorizer.isAvailable()};
    }

    @Override
    public Object[] qqAvailable() {
        return new Object[]{0,null,mQQAuthorizer.isAvailable()};
    }

    @Override
    public Object[] qqLoginAsync(LuaObject callback, Object ctx) {
        String uuid = UUID.randomUUID().toString();
        mQQCallback.register(uuid, callback, ctx);
        // The current activity, which may be null, is passed together with the uuid that
        // QqCallbackHandler uses to find this callback.
        mQQAuthorizer.authorize(BugoSDK.getInstance().getCurrentActivity(), uuid);
        return new Object[]{0,null};
    }

    @Override
    public Object[] miniAvailable() {
        return new Object[]{0,null,mMiniAuthorizer.isAvailable()};
    }

    @Override
    public Object[] channelLoginAsync(final LuaObject callback, final Object ctx, final int type) {
        try {
            // The int type is handed to the bridge as is; the result reaches Lua later through
            // onResult.
            Core.getInstance().getPointBridge().login(type, new ChannelService.ChannelCallback() {
                @Override
                public void onResult(int code, String msg, String data) throws RemoteException {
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

    @Override
    public Object[] channelLogoutAsync(final LuaObject callback, final Object ctx) {
        try {
            Core.getInstance().getPointBridge().logout(new ChannelService.ChannelCallback() {
                @Override
                public void onResult(int code, String msg, String data) throws RemoteException {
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

    @Override
    public Object[] isChannelLogined() {
        try {
            // The login state comes back synchronously as the third element; a RemoteException
            // gives -1 and no third element.
            return new Object[]{0,null,Core.getInstance().getPointBridge().isLogined()};
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[]{-1,"PointSDK调用出错"};
        }
    }

    @Override
    public Object[] opGetCarrier() {
        // ret starts at 5, so if getOperatorType throws, the result is 5, the same as UNKNOWN. The
        // switch maps CM to 2, CT to 1, CU to 3, NO_PERMISSION to 4 and UNKNOWN to 5; any other
        // value gives 0.
        int ret = 5;
        try {
            switch (SdkHelper.getOperatorType(BugoSDK.getInstance().getCurrentActivity())) {
                case CM:
                    ret = 2;
                    break;
                case CT:
                    ret = 1;
                    break;
                case CU:
                    ret = 3;
                    break;
                case NO_PERMISSION:
                    ret = 4;
                    break;
                case UNKNOWN:
                    ret = 5;
                    break;
                default:
                    ret = 0;
                    break;
            }
        } catch (Exception e) {
        }
        return new Object[]{0,null,ret};
    }

    @Override
    public Object[] isSupportOnePass() {
        return new Object[]{0,null,mIsSupportOnePass};
    }

    @Override
    public Object[] opGetMobileNumberAsync(final LuaObject callback, final Object ctx) {
        // mOnePassSdk is non-null only after init started one-pass; otherwise -1 is returned and
        // no callback is ever made.
        if (mOnePassSdk != null) {
            Log.d("onepass", "opGetMobileNumberAsync");
            mOnePassSdk.tryGetPhoneNumber(new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("onepass", "success=" + result);
                    // Success passes three values (0, null, number) while onError passes only
                    // (code, message), so Lua can tell the cases apart by code.
                    Core.getInstance().callLuaFunction(callback, ctx,
                            new Object[]{0, null, result});
                }

                @Override
                public void onError(int code, String message) {
                    Log.d("onepass", "error=" + code + "," + message);
                    Core.getInstance().callLuaFunction(callback, ctx,
                            new Object[]{code, message});
                }
            });
            return new Object[]{0,null};
        }
        return new Object[]{-1,null};
    }

    @Override
    public Object[] opGetTicketAsync(final LuaObject callback, final Object ctx) {
        if (mOnePassSdk != null) {
            mOnePassSdk.getOnePassLoginTicket(new Callback<OnePassLoginTicket>() {
                @Override
                public void onSuccess(OnePassLoginTicket result) {
                    // On success Lua receives the ticket and then the mobile number after the 0
                    // status.
                    Core.getInstance().callLuaFunction(callback, ctx,
                            new Object[]{0, null, result.getTicket(), result.getMobile()});
                }

                @Override
                public void onError(int code, String message) {
                    Core.getInstance().callLuaFunction(callback, ctx,
                            new Object[]{code, message});
                }
            });
            return new Object[]{0,null};
        }
        return new Object[]{-1,null};
    }

    @Override
    public Object[] opTicketLoginAsync(final LuaObject callback, final Object ctx, String ticket) {
        if (mOnePassSdk != null) {
            mOnePassSdk.doTicketLogin(ticket, new LoginOptions(), new Callback<URSAccount>() {
                @Override
                public void onSuccess(URSAccount ursAccount) {
                    // The id comes from the URS config of the same product used at init and is
                    // passed after the token.
                    NEConfig config = URSdk.getConfig(mUrsProduct);
                    Core.getInstance().callLuaFunction(callback, ctx, new Object[]{0, null, ursAccount.getToken(), config.getId()});
                }

                @Override
                public void onError(int code, String message) {
                    Core.getInstance().callLuaFunction(callback, ctx,
                            new Object[]{code, message});
                }
            });
            return new Object[]{0,null};
        }
        return new Object[]{-1,null};
    }

    public WxAuthorizer getWxAuthorizer() {
        return mWxAuthorizer;
    }

    public QqAuthorizer getQQAuthorizer() {
        return mQQAuthorizer;
    }

    /**
     * A null config leaves every authorizer null. The WeChat and mini-program authorizers exist
     * only with a WeChat app id, the QQ authorizer only with a QQ app id, and the URS authorizer
     * whenever config is non-null.
     */
    private void initAuthorizers(BugoConfig config) {
        if (config == null)
            return;
        if (config.getWechatAppId() != null) {
            mWxAuthorizer = new WxAuthorizer();
            mWxAuthorizer.configure(config);
            mWxAuthorizer.setCallback(mWxCallback);

            mMiniAuthorizer = new MiniAuthorizer();
            mMiniAuthorizer.configure(config);
            // WeChat and mini-program logins report through the same mWxCallback handler.
            mMiniAuthorizer.setCallback(mWxCallback);
        }
        if (config.getQQAppId() != null) {
            mQQAuthorizer = new QqAuthorizer();
            mQQAuthorizer.supports(config);
            mQQAuthorizer.setCallback(mQQCallback);
        }
        mUrsAuthorizer = new UrsAuthorizer();
        mUrsAuthorizer.configure(config);
    }
}
