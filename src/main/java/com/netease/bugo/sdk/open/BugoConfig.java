/*
 * Loads a Base64-encoded JSON file named bugo.config from the app's assets when constructed, and
 * exposes its values through getters. Both constructors set defaults (portrait, launch screen
 * shown) and then parse, so keys absent from the file keep those defaults and unset string fields
 * stay null. Callers may then call updateChannel and updateAdChannel with a channel tag to
 * override the social app ids and the ad id and key from per-channel sub-objects. The ad id and
 * key are set only by updateAdChannel, so isAdConfigExist is false until it finds both.
 */
package com.netease.bugo.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析bugo.config配置文件的类
 */
public class BugoConfig {
    // app context
    private Context mAppContext;
    // 平台回调使用的context
    private Context mContext;

    // client_type
    private int mClientType;

    // 游戏APP_ID
    private String mAppId;

    // 游戏APP_KEY
    private String mAppKey;

    // URS私钥
    private String mUrsPrivate;

    // URS生成商品用的证书
    private String mUrsProduct;

    // URS公钥
    private String mUrsPublic;

    // 微信APPID
    private String mWechatAppId;

    // QQ互联的APPID
    private String mQQAppId;

    /**
     * Set from "weibo_id" and may be replaced by a channel-specific value in updateChannel, like
     * the WeChat and QQ ids.
     */
    private String mWeiboAppId;

    // 游戏是横屏还是竖屏
    private int mDirection;

    // 是否显示启动界面
    private boolean mIsShowLaunchScreen;

    // 易盾一键登录相关数据
    private String mYDBizId;

    // 广告接入id
    private String mAdAppId;

    // 广告接入key
    private String mAdAppKey;

    // json对象，保存所有内容
    private JSONObject jsonObject;

    // 广告配置
    private JSONObject jsonAdConfig;

    // App应用位配置
    public JSONObject jsonAppPosConfig;

    // 调试用的原始配置
    private String originStr;

    // event
    public static final int EVENT_CHECK_IAP = 100;

    // 游戏横屏方向
    public static final int SCREEN_LANDSCAPE = 0;

    // 游戏竖屏方向
    public static final int SCREEN_PORTRAIT = 1;

    // 非会员
    public static final int TYPE_FREE = 0;

    // 普通会员
    public static final int TYPE_MEMBER = 1;

    // 至尊会员
    public static final int TYPE_VIP = 2;

    /**
     * @param activity 当前的activity
     */
    public BugoConfig(Activity activity) {
        // Defaults are assigned before parse, so a missing key or a parse failure leaves portrait
        // orientation and a shown launch screen.
        mIsShowLaunchScreen = true;
        mDirection = SCREEN_PORTRAIT;
        // The activity itself is kept as the callback context, while its application context is
        // stored separately.
        mContext = activity;
        mAppContext = activity.getApplicationContext();
        parse(mContext);
    }

    /**
     * @param context 一般使用全局Application的context
     */
    public BugoConfig(Context context) {
        mIsShowLaunchScreen = true;
        mDirection = SCREEN_PORTRAIT;
        mContext = context;
        mAppContext = context.getApplicationContext();
        parse(mContext);
    }

    /**
     * @return 易盾的应用id
     */
    public String getYDBizId() {
        return mYDBizId;
    }

    /**
     * 固定返回"biz"
     *
     * @return 对接URS所需的BizId
     */
    public String getUrsOnePassBizId() {
        return "biz";
    }

    /**
     * @return 微信APPID
     */
    public String getWechatAppId() {
        // The getters for the WeChat, QQ and Weibo ids log the value each time they are read.
        Log.e("ccc", "wechat:" + mWechatAppId);
        return mWechatAppId;
    }

    /**
     * @return QQ互联的APPID
     */
    public String getQQAppId() {
        Log.e("ccc", "qq:" + mQQAppId);
        return mQQAppId;
    }

    /**
     * @return 是否显示启动界面
     */
    public boolean isShowLaunchScreen() {
        return mIsShowLaunchScreen;
    }

    /**
     * @return 微博APPID
     */
    public String getWeiboAppId() {
        Log.e("ccc", "weibo:" + mWeiboAppId);
        return mWeiboAppId;
    }

    /**
     * @return AppContext
     */
    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * @return 平台回调使用的context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return client_type
     */
    public int getClientType() {
        return mClientType;
    }

    /**
     * @return URS用的公钥证书
     */
    public String getUrsPublic() {
        return mUrsPublic;
    }

    /**
     * @return URS用的私钥证书
     */
    public String getUrsPrivate() {
        return mUrsPrivate;
    }

    /**
     * @return URS生成商品用的证书
     */
    public String getUrsProduct() {
        return mUrsProduct;
    }

    /**
     * @return 游戏的mAppId
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * @return 游戏的mAppKey
     */
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * @return 游戏的屏幕方向
     */
    public int getScreenDirection() {
        return mDirection;
    }

    /**
     * @param point 计费点
     * @return 计费点的参数信息
     */
    public JSONObject getPointInfo(String point) {
        // A missing key or a value that is not an object throws JSONException, which is caught so
        // the result is null. The result is also null when parsing never produced jsonObject.
        try {
            if (jsonObject != null)
                return jsonObject.getJSONObject(point);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // debug用函数
    public String getOrigin() {
        return originStr;
    }

    /**
     * 解析assets中Base64编码的bugo.config配置文件
     *
     * @param context 游戏的上下文
     */
    private void parse(Context context) {
        AssetManager am = context.getAssets();
        try {
            // The whole asset is read into memory in 8 KB chunks, then Base64-decoded with NO_WRAP
            // and parsed as JSON. The decoded text is kept in originStr for getOrigin.
            InputStream inputStream = am.open("bugo.config");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            inputStream.close();
            byteArrayOutputStream.flush();

            byte[] content = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            originStr = new String(Base64.decode(content, Base64.NO_WRAP));
            jsonObject = new JSONObject(originStr);

            // The app id and key are taken together: if either key is absent, both fields stay
            // null.
            if (jsonObject.has("app_id") && jsonObject.has("app_key")) {
                mAppId = jsonObject.getString("app_id");
                mAppKey = jsonObject.getString("app_key");
            }

            if (jsonObject.has("wechat_id")) {
                mWechatAppId = jsonObject.getString("wechat_id");
            }
            if (jsonObject.has("qq_id")) {
                mQQAppId = jsonObject.getString("qq_id");
            }
            if (jsonObject.has("weibo_id")) {
                mWeiboAppId = jsonObject.getString("weibo_id");
            }
            if (jsonObject.has("urs_public_android")) {
                mUrsPublic = jsonObject.getString("urs_public_android");
            }
            if (jsonObject.has("urs_private_android")) {
                mUrsPrivate = jsonObject.getString("urs_private_android");
            }
            if (jsonObject.has("one_pass_config")) {
                mYDBizId = jsonObject.getString("one_pass_config");
            }
            if (jsonObject.has("product_no")) {
                mUrsProduct = jsonObject.getString("product_no");
            }
            // A value that cannot be read as the expected type throws and stops parsing there, so
            // later keys in this sequence are not read.
            if (jsonObject.has("client_type")) {
                mClientType = jsonObject.getInt("client_type");
            }
            if (jsonObject.has("orientation")) {
                mDirection = jsonObject.getInt("orientation");
            }
            if (jsonObject.has("show_launch_screen")) {
                mIsShowLaunchScreen = jsonObject.getBoolean("show_launch_screen");
            }
            if (jsonObject.has("ad_config")) {
                jsonAdConfig = jsonObject.getJSONObject("ad_config");
            }
            if (jsonObject.has("app_pos")) {
                jsonAppPosConfig = jsonObject.getJSONObject("app_pos");
            }

        } catch (Exception e) {
            // Any failure, including a missing asset, is only printed. Fields read before the
            // failure keep their values and the rest keep their defaults.
            e.printStackTrace();
        }
    }

    /**
     * 部分渠道使用专用配置而非通用配置
     *
     * @param tag 指定的渠道tag dangle xiaomi等
     */
    public void updateChannel(String tag) {
        // xiaomi_app渠道使用xiaomi的配置
        if ("xiaomi_app".equals(tag)) {
            tag = "xiaomi";
        }

        // Only ids that are present and non-empty in the channel object replace the general ones.
        // For example, with tag "xiaomi_app", an object under "xiaomi" holding wechat_id "" and
        // qq_id "x" changes only the QQ id.
        if (jsonObject != null) {
            try {
                if (jsonObject.has(tag)) {
                    // getJSONObject throws if the tag maps to a non-object, and the catch below
                    // then leaves all ids unchanged.
                    JSONObject specialTag = jsonObject.getJSONObject(tag);
                    if (specialTag != null) {
                        if (specialTag.has("wechat_id") && !TextUtils.isEmpty(specialTag.getString("wechat_id"))) {
                            mWechatAppId = specialTag.getString("wechat_id");
                        }
                        if (specialTag.has("qq_id") && !TextUtils.isEmpty(specialTag.getString("qq_id"))) {
                            mQQAppId = specialTag.getString("qq_id");
                        }
                        if (specialTag.has("weibo_id") && !TextUtils.isEmpty(specialTag.getString("weibo_id"))) {
                            mWeiboAppId = specialTag.getString("weibo_id");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAdAppId() {
        return mAdAppId;
    }

    public String getAdAppKey() {
        return mAdAppKey;
    }

    public boolean isAdConfigExist() {
        return (!TextUtils.isEmpty(mAdAppId)) && (!TextUtils.isEmpty(mAdAppKey));
    }

    /**
     * 部分渠道使用专用的广告配置
     *
     * @param tag 指定的渠道tag dangle xiaomi等
     */
    public void updateAdChannel(String tag) {
        // Nothing happens when the file had no ad_config object.
        if (jsonAdConfig != null) {
            try {
                // Unlike updateChannel, there is no has() check here. A tag missing from ad_config
                // throws JSONException, which is logged and leaves the ad id and key as they were
                // (null if never set). There is no tag remapping either, so "xiaomi_app" looks up
                // its own entry.
                JSONObject specialTag = jsonAdConfig.getJSONObject(tag);
                if (specialTag != null) {
                    if (specialTag.has("app_id") && !TextUtils.isEmpty(specialTag.getString("app_id"))) {
                        mAdAppId = specialTag.getString("app_id");
                    }
                    if (specialTag.has("app_key") && !TextUtils.isEmpty(specialTag.getString("app_key"))) {
                        mAdAppKey = specialTag.getString("app_key");
                    }
                }
            } catch (JSONException e) {
                Log.e("ad", "广告配置错误：" + e.getMessage());
            }
        }
    }
}
