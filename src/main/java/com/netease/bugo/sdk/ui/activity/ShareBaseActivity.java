/*
 * Shows a share panel and reports its outcome to a Lua callback. shareLink and shareImage read the
 * optional extra JSON, pick the landscape or portrait subclass, pack every value into intent
 * extras and park the callback in Core under a reference key, then start the activity and call
 * setEnabled(false) on Core's share object. onCreate reads the extras back, takes the callback out
 * by its key, wires one button per channel and, when a destination was given, clicks that button
 * itself. Each invocation site nulls the callback after calling it, so it reports at most once per
 * activity: the channel type when a share starts, -1 when a requested app is missing, 0 on back or
 * cancel.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.service.StateManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.share.ShareChannel;
import com.netease.bugo.sdk.share.ShareListener;
import com.netease.bugo.sdk.ui.dialog2.Toast2;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

/**
 * Subclasses only supply the layout through getLayoutId; that layout must contain every view id
 * looked up in onCreate, or findViewById returns null and the listener setup throws.
 */
public abstract class ShareBaseActivity extends ImmersiveActivity {
    /**
     * Taken from Core in onCreate and set to null right after its first invocation, so later paths
     * such as onBackPressed do not report a second result.
     */
    private Core.LuaCallback callback;

    /**
     * 1 means link and 2 means image; shareTo sends nothing for any other value.
     */
    private int shareType = 0;
    private String title;
    private String description;
    private String link;
    private String image;

    private View background;

    /**
     * -1 means the user picks a channel by hand; 1 to 4 are the channel types that onCreate clicks
     * automatically and passes to shareTo.
     */
    private int destination = -1;
    /**
     * Set once a share has started; onResume then closes the panel when the user comes back from
     * the target app.
     */
    private boolean shareDone = false;

    private boolean enableQQShare = false;
    private boolean enableWechatShare = true;

    /**
     * Example: extra {"orientation":1,"destination":3} opens SharePortActivity with destination 3,
     * which makes onCreate click the QQ button at once.
     */
    public static void shareLink(Context context, LuaObject callback, Object callbackContext,
                                 String title, String desc, String link, String image, String extra) {
        // 0 selects the landscape activity; any other value selects the portrait one.
        int orientation = 0;
        int destination = -1;
        boolean enableQQShare = false;
        if (extra != null) {
            // A missing key keeps its default; a value of the wrong type throws, and any field
            // assigned before the failure keeps its parsed value while the rest keep their
            // defaults.
            try {
                JSONObject json = new JSONObject(extra);

                orientation = json.has("orientation") ? json.getInt("orientation") : orientation;
                enableQQShare = json.has("enableQQShare") ? json.getBoolean("enableQQShare") : false;
                destination = json.has("destination") ? json.getInt("destination") : destination;
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Intent intent = orientation == 0 ?
                new Intent(context, ShareLandActivity.class) :
                new Intent(context, SharePortActivity.class);

        intent.putExtra("param_title", title);
        intent.putExtra("param_desc", desc);
        intent.putExtra("param_link", link);

        // Type 1 makes shareTo call shareLink with title, description, link and image.
        intent.putExtra("param_type", 1);

        //qq分享
        intent.putExtra("param_qq_share", enableQQShare);

        //微信/朋友圈分享
        if ("4399".equals(BugoSDK.getInstance().getChannel())
                || "233".equals(BugoSDK.getInstance().getChannel())) {
            // For the "4399" and "233" channels the WeChat and timeline buttons are hidden
            // whatever the extra says, and an automatic destination of 1 or 2 is then ignored.
            intent.putExtra("param_wechat_share", false);
        } else {
            intent.putExtra("param_wechat_share", true);
        }

        intent.putExtra("param_image", image);

        intent.putExtra("param_dest", destination);

        // Only a reference key travels in the intent; onCreate gets the same LuaCallback back
        // through takeRef with this key.
        Core.LuaCallback luaCallback = new Core.LuaCallback(callbackContext, callback);
        intent.putExtra("param_callback", Core.getInstance().storeRef(luaCallback));

        // Added unconditionally so the panel can be started from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

        // Runs right after startActivity returns.
        Core.getInstance().getShare().setEnabled(false);
    }

    /**
     * Same flow as shareLink, but without title, description or link; type 2 makes shareTo call
     * shareImage with only the image.
     */
    public static void shareImage(Context context, LuaObject callback, Object callbackContext, String image, String extra) {
        int orientation = 0;
        int destination = -1;
        boolean enableQQShare = false;
        if (extra != null) {
            try {
                JSONObject json = new JSONObject(extra);

                orientation = json.has("orientation") ? json.getInt("orientation") : orientation;
                enableQQShare = json.has("enableQQShare") ? json.getBoolean("enableQQShare") : false;
                destination = json.has("destination") ? json.getInt("destination") : destination;
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Intent intent = orientation == 0 ?
                new Intent(context, ShareLandActivity.class) :
                new Intent(context, SharePortActivity.class);

        intent.putExtra("param_type", 2);

        //qq分享
        intent.putExtra("param_qq_share", enableQQShare);

        //微信/朋友圈分享
        if ("4399".equals(BugoSDK.getInstance().getChannel())
                || "233".equals(BugoSDK.getInstance().getChannel())) {
            intent.putExtra("param_wechat_share", false);
        } else {
            intent.putExtra("param_wechat_share", true);
        }

        intent.putExtra("param_image", image);

        intent.putExtra("param_dest", destination);

        Core.LuaCallback luaCallback = new Core.LuaCallback(callbackContext, callback);
        intent.putExtra("param_callback", Core.getInstance().storeRef(luaCallback));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

        Core.getInstance().getShare().setEnabled(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //去除转场动画
        overridePendingTransition(0, 0);

        // setContentView must come before every findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // The key is the one stored by shareLink or shareImage.
        callback = (Core.LuaCallback) Core.getInstance().takeRef(getIntent().getStringExtra("param_callback"));

        shareType = getIntent().getIntExtra("param_type", 0);

        title = getIntent().getStringExtra("param_title");
        description = getIntent().getStringExtra("param_desc");
        link = getIntent().getStringExtra("param_link");

        image = getIntent().getStringExtra("param_image");

        enableQQShare = getIntent().getBooleanExtra("param_qq_share", false);
        enableWechatShare = getIntent().getBooleanExtra("param_wechat_share", true);

        background = findViewById(R.id.ddl_backgroud);

        Log.v("share", "mIsEnableQQShare=" + enableQQShare);
        Log.v("share", "mIsEnableWechatShare=" + enableWechatShare);

        destination = getIntent().getIntExtra("param_dest", -1);

        //拦截面板点击，避免传到背景上
        findViewById(R.id.ddl_share_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Hiding WeChat also hides its separator so the remaining buttons close up.
        final View wechatBtn = findViewById(R.id.ddl_share_wechat);
        if (enableWechatShare) {
            wechatBtn.setVisibility(View.VISIBLE);
        } else {
            wechatBtn.setVisibility(View.GONE);
            findViewById(R.id.ddl_wechat_sep).setVisibility(View.GONE);
        }

        wechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With WeChat installed the share starts; otherwise a hand-picked click shows a
                // toast and keeps the panel open, while an automatic destination reports -1 and
                // closes the panel.
                if (StateManager.getInstance().getWxApi().isWXAppInstalled()) {
                    shareTo(1);

                } else {
                    if (destination == -1) {
                        Toast2.makeText(ShareBaseActivity.this, "请先安装微信应用", Toast.LENGTH_LONG).show(1);
                    } else {
                        if (callback != null) {
                            Object[] args = new Object[1];
                            args[0] = -1;
                            callback.invoke(args);
                            callback = null;
                        }

                        // The callback is already null here, so onBackPressed closes without also
                        // reporting 0.
                        onBackPressed();
                    }
                }
            }
        });

        final View circleBtn = findViewById(R.id.ddl_share_timeline);

        if (enableWechatShare) {
            circleBtn.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ddl_timeline_sep).setVisibility(View.GONE);
            circleBtn.setVisibility(View.GONE);
        }

        circleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StateManager.getInstance().getWxApi().isWXAppInstalled()) {
                    shareTo(2);
                } else {
                    if (destination == -1) {
                        Toast2.makeText(ShareBaseActivity.this, "请先安装微信应用", Toast.LENGTH_LONG).show(1);
                    } else {
                        if (callback != null) {
                            Object[] args = new Object[1];
                            args[0] = -1;
                            callback.invoke(args);
                            callback = null;
                        }
                        onBackPressed();
                    }
                }
            }
        });

        View qqBtn = findViewById(R.id.ddl_share_qq);

        if (enableQQShare) {
            qqBtn.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the QQ button's space in the layout, unlike the WeChat buttons,
            // which use GONE.
            qqBtn.setVisibility(View.INVISIBLE);
        }

        // Whether QQ is installed is checked once here; installing it while the panel is open does
        // not change this value.
        final boolean qqInstalled = Core.getInstance().getShare().getChannel(3).isInstalled();
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qqInstalled) {
                    shareTo(3);
                } else {
                    if (destination == -1) {
                        Toast2.makeText(ShareBaseActivity.this, "请先安装QQ应用", Toast.LENGTH_LONG).show(1);
                    } else {
                        if (callback != null) {
                            Object[] args = new Object[1];
                            args[0] = -1;
                            callback.invoke(args);
                            callback = null;
                        }

                        onBackPressed();
                    }
                }
            }
        });

        // The Weibo button has no enable flag and is always shown.
        View weiboBtn = findViewById(R.id.ddl_share_weibo);
        final boolean weiboInstalled = Core.getInstance().getShare().getChannel(4).isInstalled();
        weiboBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weiboInstalled) {
                    shareTo(4);
                } else {
                    if (destination == -1) {
                        Toast2.makeText(ShareBaseActivity.this, "请先安装微博应用", Toast.LENGTH_LONG).show(1);
                    } else {
                        if (callback != null) {
                            Object[] args = new Object[1];
                            args[0] = -1;
                            callback.invoke(args);
                            callback = null;
                        }

                        onBackPressed();
                    }
                }
            }
        });

        // A tap outside the panel closes it and reports 0 through onBackPressed.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Destinations 1 and 2 are clicked only when WeChat sharing is enabled; 3 and 4 are
        // clicked even when the QQ button is invisible, so destination 3 with enableQQShare false
        // still starts a QQ share.
        switch (destination) {
            case 1:
                if (enableWechatShare) {
                    wechatBtn.performClick();
                }
                break;
            case 2:
                if (enableWechatShare) {
                    circleBtn.performClick();
                }
                break;
            case 3:
                qqBtn.performClick();
                break;
            case 4:
                weiboBtn.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // shareDone is true after a share started, so returning from the other app closes the
        // panel.
        if (shareDone) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports 0 (cancelled) if no result has been reported yet, then closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (callback != null) {
            Log.v("share", "cancel1:" + 0);
            Object[] args = new Object[1];
            args[0] = 0;
            callback.invoke(args);
            callback = null;
        }

        super.onBackPressed();
    }

    /**
     * If Core has no channel for this type, nothing happens and the panel stays open.
     */
    private void shareTo(final int type) {
        ShareChannel channel = Core.getInstance().getShare().getChannel(type);
        if (channel != null) {
            // onCancel reports 0 and onComplete reports the type, each only while the callback is
            // still set; both mark the share done.
            channel.setListener(new ShareListener() {
                @Override
                public void onCancel(Object[] args) {
                    if (callback != null) {
                        Log.v("share", "cancel:" + 0);
                        Object[] errArgs = new Object[1];
                        errArgs[0] = 0;
                        callback.invoke(errArgs);
                        callback = null;
                    }

                    shareDone = true;
                }

                @Override
                public void onComplete(Object[] args) {
                    shareDone = true;
                    if (callback != null) {
                        Log.v("share", "return:" + type);
                        Object[] shareArgs = new Object[1];
                        shareArgs[0] = type;
                        callback.invoke(shareArgs);
                        callback = null;
                    }
                    Log.v("share", "return:" + type);
                }
            });

            // shareType comes from param_type: 1 shares a link, 2 an image.
            switch (shareType) {
                case 1:
                    channel.shareLink(this, title, description, link, image);
                    break;
                case 2:
                    channel.shareImage(this, image);
                    break;
                default:
                    break;
            }

            // This runs as soon as the channel call returns, so the type is reported here and the
            // listener later finds the callback null; only a listener called during the channel
            // call itself reports first.
            if (callback != null) {
                Object[] args = new Object[1];
                args[0] = type;
                callback.invoke(args);
                callback = null;
            }

            // Set here as well so onResume closes the panel even if the listener is never called.
            shareDone = true;
        }
    }

    @Override
    public void finish() {
        // Pairs with onCreate so the panel closes as well as opens without a transition.
        super.finish();

        //取消转场动画
        overridePendingTransition(0, 0);
    }

    /**
     * Read once in onCreate by setContentView.
     */
    @LayoutRes
    protected abstract int getLayoutId();
}
