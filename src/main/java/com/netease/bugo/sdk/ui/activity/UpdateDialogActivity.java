/*
 * Shows an update dialog and downloads the new build, reporting a dismissal to a Lua callback.
 * show parses the data JSON into intent extras, picks the landscape or portrait subclass from the
 * screen direction and stores the callback in Core under a key. onCreate reads the extras back,
 * caps the height of the release notes and wires the update and close buttons. A click on update
 * logs an action and then opens a channel app store or starts a DownloadManager download, which is
 * polled every 250 ms to turn the button into a progress bar. downloadId 0 means no download is
 * being tracked; with force update the dialog cannot be dismissed.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.download.DownloadHelper;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.ui.view.ScrollViewEx;
import com.netease.bugo.sdk.util.ChannelStoreUtil;
import com.netease.bugo.sdk.util.DisplayUtil;
import com.netease.bugo.sdk.util.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

@SuppressWarnings("unused")
public class UpdateDialogActivity extends ImmersiveActivity {

    /**
     * Invoked only from onBackPressed, with false; the only result this class reports is a
     * dismissal.
     */
    private Core.LuaCallback callback;

    private ImageView updateButtonBg;
    private ImageView buttonBg;
    private TextView updateButtonText;
    /**
     * Taken from the progress image; level 0 shows none of it and 10000 all of it.
     */
    private ClipDrawable progressDrawable;
    /**
     * 0 means nothing is tracked; reset to 0 after a failure so the next click enqueues a new
     * download.
     */
    private long downloadId = 0;
    /**
     * Subscription of the 250 ms polling loop; cancelProgressTimer disposes it.
     */
    private Disposable progressTimer;

    private View closeButton;

    private TextView updateText;
    private String text;
    private boolean forceUpdate = false;
    private String url;
    private String appId;


    /**
     * Only logs an error; every argument is ignored and no dialog is shown.
     */
    public static void showDeprecated(Context context, LuaObject callback, Object callbackContext, String version, String text, String url, boolean force) {
        Log.e("update", "旧版本函数，已废弃");
    }

    /**
     * @param data            版本信息和链接  JsonString{text:"", url:""}
     */
    public static void show(Context context, LuaObject callback, Object callbackContext, String version, String data) {
        // Only SCREEN_LANDSCAPE selects the landscape activity; any other direction gets the
        // portrait one.
        int screenDir = BugoSDK.getInstance().getScreenDirection();
        Class<? extends ImmersiveActivity> target;
        switch (screenDir) {
            case BugoConfig.SCREEN_LANDSCAPE: {
                target = UpdateLandActivity.class;
                break;
            }
            default: {
                target = UpdatePortActivity.class;
                break;
            }
        }


        Intent intent = new Intent(context, target);
        // An Activity context starts it in its own task; any other context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String text = "";
        String url = "";
        String appId ="";
        boolean isChannelUpdate= false;
        boolean force = false;
        // Null data leaves text, url and appId empty and force false; on a parse error, fields
        // read before the failure keep their values.
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("text")) {
                    text = json.getString("text");
                }

                if (json.has("url")) {
                    url = json.getString("url");
                }

                if (json.has("isForce")){
                    force = json.getBoolean("isForce");
                }

                if(json.has("app_id")){
                    appId = json.getString("app_id");

                }

                if(json.has("is_channel_link")){
                    isChannelUpdate = json.getBoolean("is_channel_link");
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }


        intent.putExtra("param_vid", version);
        intent.putExtra("param_text", text);
        intent.putExtra("param_url", url);
        intent.putExtra("param_force", force);
        intent.putExtra("param_appid", appId);
        intent.putExtra("param_channel", isChannelUpdate);
        // Only the reference key goes into the intent; onCreate gets the callback back with
        // takeRef.
        Core.LuaCallback updateCallback = new Core.LuaCallback(callbackContext, callback);
        intent.putExtra("param_cb", Core.getInstance().storeRef(updateCallback));

        context.startActivity(intent);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去除转场动画
        overridePendingTransition(0, 0);

        text = getIntent().getStringExtra("param_text");
        forceUpdate = getIntent().getBooleanExtra("param_force", false);
        url = getIntent().getStringExtra("param_url");
        // Uses the key stored by show under param_cb.
        callback = (Core.LuaCallback) Core.getInstance().takeRef(getIntent().getStringExtra("param_cb"));
        // true sends the update click to a channel app store instead of a direct download.
        channelMode = getIntent().getBooleanExtra("param_channel",false);
        appId = getIntent().getStringExtra("param_appid");

        setContentView(R.layout.ddl_activity_update);

        updateText = (TextView) findViewById(R.id.ddl_update_text);
        updateText.setText(text);

        scrollMask = findViewById(R.id.ddl_update_mask);
        scrollWrapper = (ScrollViewEx)findViewById(R.id.ddl_update_wrapper);
        // Runs on every layout pass until the notes are taller than 144 dp on a wide screen or 96
        // dp otherwise; it then clamps the height, shows the mask and removes itself, so notes
        // that fit keep it registered.
        scrollWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean wide = DisplayUtils.isWideScreen(UpdateDialogActivity.this);
                int wrapperHeightLimit = wide ? 144 : 96;
                if (scrollWrapper.getHeight() > DisplayUtils.dpToPx(UpdateDialogActivity.this, wrapperHeightLimit)) {
                    ViewGroup.LayoutParams params = scrollWrapper.getLayoutParams();
                    params.height = DisplayUtils.dpToPx(UpdateDialogActivity.this, wrapperHeightLimit);
                    scrollWrapper.setLayoutParams(params);

                    //显示滚动遮罩
                    scrollMask.setVisibility(View.VISIBLE);

                    wrapperSized = true;

                    scrollWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    scrollWrapper.setScrollViewListener(new ScrollViewEx.OnScrollListener() {
                        @Override
                        public void onScrollChanged(int x, int y, int oldx, int oldy) {
                            // The last child's bottom minus the viewport height is the largest
                            // scroll offset. Example: bottom 600 px and height 300 px give 300;
                            // scrollY 292 is within 10 px, so the mask hides.
                            View view = scrollWrapper.getChildAt(scrollWrapper.getChildCount() - 1);
                            Log.e("air", "getScrollY=" + scrollWrapper.getScrollY());
                            Log.e("air", "getBottom=" + (view.getBottom() - scrollWrapper.getHeight()));
                            if (Math.abs(scrollWrapper.getScrollY() - (view.getBottom() - scrollWrapper.getHeight())) < 10) {
                                scrollMask.setVisibility(View.INVISIBLE);
                            } else {
                                scrollMask.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });

        View updateButton = findViewById(R.id.ddl_update_btn);

        updateButtonBg = (ImageView) findViewById(R.id.ddl_update_btn_bg);
        buttonBg = (ImageView) findViewById(R.id.ddl_btn_bg);

        // The cast needs a ClipDrawable as the progress image; level 10000 shows it in full.
        progressDrawable = (ClipDrawable) updateButtonBg.getDrawable();
        progressDrawable.setLevel(10000);

        updateButtonText = (TextView) findViewById(R.id.ddl_update_btn_txt);
        FontManager.getInstance().applyFont(updateButtonText);

        updateButtonText.setText("立即更新");

        // Idle look: plain background visible, progress background hidden until refreshProgress
        // swaps them.
        updateButtonBg.setVisibility(View.INVISIBLE);
        buttonBg.setVisibility(View.VISIBLE);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onDownloadClicked();
            }
        });

        closeButton = findViewById(R.id.dialog_close_btn);

        // The close button is hidden under force update, and onBackPressed also ignores back.
        if (forceUpdate) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onBackPressed();
                }
            });
        }

        // 统计信息
        JSONObject json = new JSONObject();
        try {

            json.put("name", "other_updateApp_pop");
            json.put("extra",new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = json.toString();
        // The pop-up statistics event is sent once per onCreate.
        Core.getInstance().sendMsg("/g/statistics", new Object[]{"other_updateApp_pop", content});

    }

    private void cancelProgressTimer() {
        // Calling it with no timer or an already disposed one does nothing.
        if (progressTimer != null && !progressTimer.isDisposed()) {
            progressTimer.dispose();
        }
    }


    /**
     * The click is logged first, then the store or download path is chosen.
     */
    private void onDownloadClicked() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", "download_click");
            JSONObject extra = new JSONObject();
            extra.put("game_id",appId);
            json.put("extra",extra);
            json.put("current_page","other_updateApp_pop");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = json.toString();
        Core.getInstance().sendMsg("/g/action_log", new Object[]{"other_updateApp_pop", content});



        // Each channel has its own store opener; a false return from that opener falls back to a
        // direct download of url.
        if(channelMode){

            Log.v("channel", BugoSDK.getInstance().getChannel());
            if(BugoSDK.getInstance().getChannel().equals("readboy")){
                if(!ChannelStoreUtil.openReadboyStore(BugoSDK.getInstance().getContext(),appId,getPackageName())){
                    startDownload(url);
                }
            }else if (BugoSDK.getInstance().getChannel().equals("youxuepai")){
                if(!ChannelStoreUtil.openYouxuepaiStore(BugoSDK.getInstance().getContext(),appId,getPackageName())){
                    startDownload(url);
                }
            }else if (BugoSDK.getInstance().getChannel().equals("bbk")){
                if(!ChannelStoreUtil.openAppStore(BugoSDK.getInstance().getContext(),appId,getPackageName(),true)){
                    startDownload(url);
                }
            }else{
                if(!ChannelStoreUtil.openAppStore(BugoSDK.getInstance().getContext(),appId,getPackageName(),false)){
                    startDownload(url);
                }
            }
        }else {
            startDownload(url);
        }

    }

    private boolean wrapperSized = false;
    private boolean channelMode = false;
    private ScrollViewEx scrollWrapper;
    private View scrollMask;

    /**
     * Runs on the main thread on every tick; it reads the row of the tracked download and redraws
     * the button from its status.
     */
    private void refreshProgress() {
        // No tracked download, so polling stops.
        if (downloadId == 0) {
            cancelProgressTimer();
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager manager = DownloadHelper.getInstance().getDownloadManager();
        Cursor cursor = manager.query(query);
        // Without a row nothing is redrawn and polling goes on.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            Log.e("update", "status:" + status + ",进度=" + soFar + "/" + total);

            switch (status) {
                case DownloadManager.STATUS_PENDING: {
                    progressDrawable.setLevel(0);
                    updateButtonText.setText("下载中 0%");
                    updateButtonBg.setVisibility(View.VISIBLE);
                    buttonBg.setVisibility(View.INVISIBLE);
                    break;
                }
                case DownloadManager.STATUS_PAUSED: {
                    // The percent is on a 0 to 100 scale and the level on 0 to 10000. Example:
                    // 3,000,000 of 12,000,000 bytes gives 25% and level 2500. An unknown (-1) or
                    // zero total gives 0 for both.
                    long percent = total > 0 ? 100 * soFar / total : 0;
                    progressDrawable.setLevel(total > 0 ? (int) (soFar * 10000L / total) : 0);
                    updateButtonText.setText("下载暂停 " + percent + "%");
                    updateButtonBg.setVisibility(View.VISIBLE);
                    buttonBg.setVisibility(View.INVISIBLE);
                    break;
                }
                // Same arithmetic as the paused case; e.g. 6,000,000 of 12,000,000 bytes shows 50%
                // and level 5000.
                case DownloadManager.STATUS_RUNNING: {
                    long percent = total > 0 ? 100 * soFar / total : 0;
                    progressDrawable.setLevel(total > 0 ? (int) (soFar * 10000L / total) : 0);
                    updateButtonText.setBackground(null);
                    updateButtonText.setText("下载中 " + percent + "%");
                    updateButtonBg.setVisibility(View.VISIBLE);
                    buttonBg.setVisibility(View.INVISIBLE);
                    break;
                }
                // Polling stops but downloadId stays set, so further clicks do not enqueue again.
                case DownloadManager.STATUS_SUCCESSFUL: {
                    updateButtonText.setText("下载中 100%");
                    progressDrawable.setLevel(10000);
                    updateButtonBg.setVisibility(View.VISIBLE);
                    buttonBg.setVisibility(View.INVISIBLE);
                    cancelProgressTimer();
                    break;
                }
                // The plain button returns with a retry label, polling stops and downloadId is
                // reset so the next click starts a new download.
                case DownloadManager.STATUS_FAILED: {
                    progressDrawable.setLevel(10000);
                    updateButtonText.setText("下载失败，请点击重试");
                    updateButtonBg.setVisibility(View.INVISIBLE);
                    buttonBg.setVisibility(View.VISIBLE);
                    cancelProgressTimer();
                    downloadId = 0;
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // Closed after every query, whether or not a row was found.
        cursor.close();
    }

    private void startDownload(String url) {
        // Only one download at a time; clicks while one is tracked do nothing.
        if (downloadId == 0) {
            downloadId = DownloadHelper.getInstance().enqueue(this, url, "更新");
            // Disposes any earlier loop so at most one timer polls.
            cancelProgressTimer();

            //每隔一段时间检查下载进度
            progressTimer = Observable.interval(250, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // observeOn above puts this on the main thread, where the views may be
                            // touched.
                            refreshProgress();
                        }
                    });

            Log.v("update",DisplayUtil.getDeviceInfo(this));
            //记录下载链接
            Core.getInstance().sendMsg("download_log", new Object[]{appId, getPackageName(), DisplayUtil.getDeviceInfo(this), this.url});
        }
    }



    @Override
    public void onBackPressed() {
        // Under force update back does nothing: the dialog stays and nothing is reported.
        if (!forceUpdate) {
            if (callback != null) {
                Object[] args = new Object[1];
                // false tells the Lua side the dialog was dismissed without updating.
                args[0] = false;
                callback.invoke(args);
                callback = null;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Polling stops with the dialog; the download itself goes on.
        cancelProgressTimer();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Pairs with onCreate so the dialog closes as well as opens without a transition.
        super.finish();

        //取消转场动画
        overridePendingTransition(0, 0);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
}
