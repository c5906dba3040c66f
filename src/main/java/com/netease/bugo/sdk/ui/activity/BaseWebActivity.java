/*
 * Hosts a web page inside an activity and links it to the native Core in both directions. onCreate
 * reads the URL, page id and a JSON config from the launch intent. It registers the activity with
 * Core's UI under the page id, wires the close button and then hands the URL to a subclass.
 * Subclasses do the real loading and run JavaScript through the abstract hooks. Native-to-web
 * traffic is formatted as `javascript:` strings passed to evaluateJs. Web-to-native navigation
 * goes out as Core.sendMsg paths such as "/g/back" and "/g/close". The config fields are read at
 * the moment of each click or back press, so later reload or sendEvent calls change behaviour for
 * the rest of the page's life.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.PageHost;
import com.netease.bugo.sdk.ui.dialog.ConfirmDialog;
import com.netease.bugo.sdk.ui.view.LoadingView;
import com.netease.bugo.sdk.util.ActivityHelper;
import com.netease.bugo.sdk.util.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class BaseWebActivity extends ImmersiveActivity implements PageHost {
    protected boolean enableOffline = true;
    /**
     * A value of 1 routes the close button through Core (or straight to finish when there is no
     * page id). Any other value makes the close button act as a back press.
     */
    protected int btnStyle = 0;
    protected int maskColor = Color.WHITE;
    protected boolean backConfirm = false;
    protected boolean closeConfirm = false;
    protected String cancelTitle = "确定";
    protected String confirmTitle = "取消";
    protected String title = null;
    protected String content = "确定返回上一页面？";
    /**
     * Used by goBack once the web view has no history left. True finishes through the default back
     * handling; false forwards "/ui/backpress" to Core instead.
     */
    protected boolean closeByBack = true;
    /**
     * When this is null the activity is never registered with Core. Back and close then fall back
     * to the default back handling and finish.
     */
    protected String pageId;
    private LoadingView loadingView;
    protected ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("login", "-------onCreate-------" + ActivityHelper.getDebugInfo());
        Intent intent = getIntent();
        String url = intent.getStringExtra("param_url");
        pageId = intent.getStringExtra("param_page_id");
        String extra = intent.getStringExtra("param_extra");
        // Runs before the listeners are installed, but the listeners read the fields only when
        // they fire. Later config changes therefore take effect too.
        parseConfig(extra);

        // Registration needs both a page id and a live UI. onDestroy undoes it under the same
        // condition.
        if (pageId != null && Core.getInstance().getUi() != null) {
            Core.getInstance().getUi().addView(pageId, this);
        }

        // offline mode is always enabled, whatever the intent asks for
        this.enableOffline = true;
        // The layout must be set before the findViewById calls below. The layout from getLayoutId
        // must contain btn_close, or setting its listener throws.
        setContentView(getLayoutId());
        ActivityUtils.LayoutHelper.setup(this);

        loadingView = (LoadingView) findViewById(R.id.loading_view);

        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnStyle == 1) {
                    if (pageId != null) {
                        // The timestamp makes each sound id distinct between clicks.
                        String sId = "sid_" + System.currentTimeMillis();
                        Core.getInstance().getMedia().playSoundAsync(null, null, sId, "click_close.mp3", 1);
                        // The close action runs 200 ms after the sound is requested. It is
                        // observed on the main thread because it may show a fragment dialog.
                        Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                if (closeConfirm) {
                                    boolean needInput = false;
                                    ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onButtonClick(int buttonIndex) {
                                            // Only button index 1 closes the page; any other index
                                            // just lets the dialog go away.
                                            if (buttonIndex == 1) {
                                                notifyClose();
                                            }
                                        }

                                        @Override
                                        public void onInput(String input) {
                                        }
                                    };
                                    // The random key serves both as the dialog's key and as its
                                    // fragment tag, so repeated clicks never reuse a tag.
                                    String key = UUID.randomUUID().toString();
                                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance(listener, key, title, content, needInput, confirmTitle, cancelTitle, true);
                                    confirmDialog.show(getFragmentManager(), key);
                                } else {
                                    notifyClose();
                                }
                            }
                        });
                    } else {
                        // Without a page id there is nothing to report to Core, so the activity
                        // simply finishes.
                        finish();
                    }
                } else {
                    // The click is treated as a back press, so backConfirm may still ask for
                    // confirmation.
                    String sId = "sid_" + System.currentTimeMillis();
                    Core.getInstance().getMedia().playSoundAsync(null, null, sId, "click_close.mp3", 1);
                    Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            onBackPressed();
                        }
                    });
                }
            }
        });
        loadUrl(url);
    }

    @Override
    protected void onStart() {
        Log.e("login", "-------onStart-------" + ActivityHelper.getDebugInfo());
        super.onStart();
    }

    /**
     * Only keys that are present overwrite fields, so a partial JSON updates just those fields.
     * backConfirm and closeConfirm are integers where only 1 means true. Parse and type errors are
     * caught, and fields set before the failing key stay changed. For example,
     * {"btn_style":1,"backConfirm":"x"} sets btnStyle to 1 and then stops.
     */
    protected void parseConfig(String extra) {
        if (extra == null) {
            return;
        }
        try {
            JSONObject config = new JSONObject(extra);
            if (config.has("android_close_by_back"))
                closeByBack = config.getBoolean("android_close_by_back");
            if (config.has("btn_style"))
                btnStyle = config.getInt("btn_style");
            if (config.has("backConfirm"))
                backConfirm = config.getInt("backConfirm") == 1;
            if (config.has("closeConfirm"))
                closeConfirm = config.getInt("closeConfirm") == 1;
            if (config.has("cancelTitle"))
                cancelTitle = config.getString("cancelTitle");
            if (config.has("confirmTitle"))
                confirmTitle = config.getString("confirmTitle");
            if (config.has("content"))
                content = config.getString("content");
            if (config.has("title"))
                title = config.getString("title");
            if (config.has("mask_color"))
                maskColor = config.getInt("mask_color");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the new config before loading, then lets the subclass react to the changed extra.
     */
    public void reload(String url, String extra) {
        parseConfig(extra);
        loadPage(url);
        onExtraChanged();
    }

    @LayoutRes
    abstract int getLayoutId();

    /**
     * Called once from onCreate; reload goes through loadPage instead.
     */
    abstract void loadUrl(String url);

    abstract void loadPage(String url);

    abstract void evaluateJs(String js);

    abstract void resumeWeb();

    abstract boolean canGoBackWeb();

    abstract void goBackWeb();

    abstract View getWebView();

    /**
     * The parameter is sent Base64-encoded (default-charset bytes, no line wrap). A null parameter
     * reaches the web as the text "null" rather than JS null, giving bugoBridge.run("x", "null")
     * for event "x".
     */
    public void runBridgeEvent(String event, String param) {
        String strParam = param == null ? null : Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
        Log.e("webLoad", ActivityHelper.getDebugInfo() + " send event to web: " + event);
        String js = String.format("javascript:bugoBridge.run(%s, %s)", jsString(event), jsString(strParam));
        evaluateJs(js);
    }

    public void sendCallback(String callbackId, String res) {
        String strRes = res == null ? null : Base64.encodeToString(res.getBytes(), Base64.NO_WRAP);
        // The result is Base64-encoded just as in runBridgeEvent, and the callback is looked up by
        // id in WVJBCallbacks.
        String js = String.format("javascript:WVJBCallbacks[%s](%s)", jsString(callbackId), jsString(strRes));
        Log.v("callback", js);
        evaluateJs(js);
    }

    public void sendRawCallback(String callbackId, String jsonStr) {
        // Unlike sendCallback, the JSON text is passed as a quoted string without Base64.
        String js = String.format("javascript:WVJBCallbacks[%s](%s)", jsString(callbackId), jsString(jsonStr));
        Log.v("callback", js);
        evaluateJs(js);
    }

    private static String jsString(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters, so the value forms
        // a single JS string literal. null becomes the quoted text "null".
        return JSONObject.quote(String.valueOf(value));
    }

    @Override
    public void showLoading(String message) {
        // loadingView is found in onCreate, so this must not be called before the layout is set.
        loadingView.show(message);
    }

    @Override
    public void closeLoading() {
        loadingView.hide();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public abstract int getPageType();

    @Override
    public int getStatus() {
        return 0;
    }

    protected void onExtraChanged() {
    }

    protected void onEventSent() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the web content after the activity itself is resumed.
        resumeWeb();
    }

    private void goBackPage() {
        // With a page id, back is reported to Core as "/g/back" and the activity is not finished
        // here.
        if (pageId != null) {
            Core.getInstance().sendMsg("/g/back", new String[]{pageId});
        } else {
            super.onBackPressed();
        }
    }

    private void notifyClose() {
        // Asks Core to close the page instead of finishing directly. It is reached only from the
        // close button after a non-null page-id check.
        Core.getInstance().sendMsg("/g/close", new String[]{pageId});
    }

    @Override
    public void onBackPressed() {
        if (backConfirm) {
            boolean needInput = false;
            ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
                @Override
                public void onButtonClick(int buttonIndex) {
                    // As with the close dialog, only index 1 goes ahead with the back.
                    if (buttonIndex == 1) {
                        goBackPage();
                    }
                }

                @Override
                public void onInput(String input) {
                }
            };
            String key = UUID.randomUUID().toString();
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(listener, key, title, content, needInput, confirmTitle, cancelTitle, true);
            confirmDialog.show(getFragmentManager(), key);
        } else {
            goBackPage();
        }
    }

    @Override
    protected void onDestroy() {
        if (pageId != null && Core.getInstance().getUi() != null) {
            Core.getInstance().getUi().removeView(pageId, this);
        }
        // Sent whether or not a page id exists, so Core may receive an array holding null.
        Core.getInstance().sendMsg("/ui/close", new String[]{pageId});
        super.onDestroy();
    }

    @Override
    public void goBack() {
        // Web history is consumed first; the activity only leaves once the web view cannot go
        // back.
        if (canGoBackWeb()) {
            Log.e("web", "goback");
            goBackWeb();
        } else {
            //按了webview的back
            if (closeByBack) {
                super.onBackPressed();
            } else {
                Core.getInstance().sendMsg("/ui/backpress", new String[]{pageId});
            }
        }
        // Runs after every branch, including the one that finishes the activity.
        onExtraChanged();
    }

    @Override
    public void close() {
        // Skips pages that are already finishing or destroyed, so a repeated close does not start
        // a second dismiss loop.
        if (!this.isFinishing() && !this.isDestroyed()) {
            Log.e("closeview", "页面关闭");
            tryClose();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after finish so the exit uses the up-out animation with no entering
        // animation.
        overridePendingTransition(0, R.anim.activity_up_out);
    }

    @Override
    public void sendEvent(String event, String jsonStr) {
        // This event updates the native config and is not forwarded to the web. Every other event
        // goes through the JS bridge.
        if ("change_web_extra".equals(event)) {
            parseConfig(jsonStr);
            onExtraChanged();
            onEventSent();
        } else {
            runBridgeEvent(event, jsonStr);
        }
    }

    // finishes only once nothing is left to dismiss, retrying every 300 ms
    protected void tryClose() {
        // Each pass dismisses what is pending and tries again 300 ms later on the main looper. The
        // activity finishes on the first pass that finds nothing to dismiss.
        if (ActivityUtils.needsDismiss(this)) {
            ActivityUtils.dismiss(this);
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryClose();
                }
            }, 300);
        } else {
            finish();
        }
    }
}
