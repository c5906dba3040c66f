/*
 * Shows a pager of videos in landscape, driven by calls from Lua through playVideo, changeVideo,
 * pauseVideo and resumeVideo. start wraps the Lua target and function in a Core.LuaCallback,
 * stores it in Core and puts only the returned key in the intent; onCreate takes the callback back
 * with that key. The RecyclerView uses a PagerLayoutManager whose page events go to the
 * VideoAdapter, and the adapter's playback state changes are forwarded to the Lua callback.
 * Lifecycle pause and resume are passed straight to the adapter.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ugc.PagerLayoutManager;
import com.netease.bugo.sdk.ugc.VideoAdapter;
import com.netease.bugo.sdk.ui.view.VideoView;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public class UgcActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private PagerLayoutManager layoutManager;
    /**
     * May be null when Core holds nothing under the intent's key; the state listener checks for
     * that.
     */
    private Core.LuaCallback callback;
    /**
     * Offset passed to the adapter and used for the next scroll. It persists between changeVideo
     * calls, so a request without a direction reuses the last one, which starts at 1.
     */
    private int direction = 1;

    public static boolean start(Context context, String pageId, String url, String jsonString, Object target, LuaObject luaCallback) {
        Intent intent = new Intent(context, UgcActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("param_url", url);
        intent.putExtra("param_enable_offline", true);
        intent.putExtra("param_page_id", pageId);
        intent.putExtra("param_extra", jsonString);
        Core.LuaCallback callback = new Core.LuaCallback(target, luaCallback);
        // Only the string key returned by storeRef goes into the intent; Core holds the callback
        // until onCreate takes it.
        intent.putExtra("param_callback", Core.getInstance().storeRef(callback));

        context.startActivity(intent);
        return true;
    }

    @Override
    int getLayoutId() {
        return R.layout.bugo_activity_ugc;
    }

    @Override
    protected void enforceOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("orientation", "重置屏幕方向");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new VideoAdapter(this);

        layoutManager = new PagerLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The layout manager reports page changes to the adapter, which acts as the page listener
        // here.
        layoutManager.setPageListener(adapter);

        // Starts on whatever position the adapter reports as current.
        recyclerView.scrollToPosition(adapter.getCurrentPosition());

        callback = (Core.LuaCallback)Core.getInstance().takeRef(getIntent().getStringExtra("param_callback"));

        adapter.setStateListener(new VideoView.StateListener() {
            @Override
            public void onStateChanged(int state) {
                if (callback != null) {
                    // Each state change is sent to Lua as a single integer argument.
                    callback.invoke(new Object[]{state});
                }
            }

            @Override
            public void onRenderingStart() {

            }

            @Override
            public void onCompleted() {

            }
        });
        // 取消过渡动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.resume();
    }

    @Override
    protected void onPause() {
        adapter.pause();
        super.onPause();
    }

    public void playVideo(String jsonString) {
        Log.e("adapter", "playVideo=" + jsonString);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // When the JSON has no video object, the item keeps its default fields and is
                // still added.
                VideoAdapter.VideoItem item = new VideoAdapter.VideoItem();
                JSONObject json = new JSONObject(jsonString);
                if (json.has("video")) {
                    JSONObject video = json.getJSONObject("video");
                    item.videoId = video.getString("app_id");
                    item.videoPath = video.getString("happy_planet_video_url");
                    item.coverUrl = video.getString("happy_planet_img_url");
                }

                // Unlike changeVideo, this passes 0 instead of the direction and does not scroll.
                adapter.addItem(item, 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseVideo() {
        adapter.pause();
    }

    public void resumeVideo() {
        adapter.resume();
    }

    public void changeVideo(String jsonString) {
        Log.e("adapter", "changeVideo=" + jsonString);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                VideoAdapter.VideoItem item = new VideoAdapter.VideoItem();
                JSONObject json = new JSONObject(jsonString);
                if (json.has("video")) {
                    JSONObject video = json.getJSONObject("video");
                    item.videoId = video.getString("app_id");
                    item.videoPath = video.getString("happy_planet_video_url");
                    item.coverUrl = video.getString("happy_planet_img_url");
                }
                // Example: a request whose direction is -1 sets the field to -1, adds the item
                // with -1 and scrolls to the current position minus one.
                if (json.has("direction")) {
                    direction = json.getInt("direction");
                }

                adapter.addItem(item, direction);
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }

        Log.e("adapter", "index=" + adapter.getCurrentPosition());
        Log.e("adapter", "dir=" + direction);
        // The scroll runs even when the JSON was empty, but not when it failed to parse. For
        // example, position 3 with direction 1 scrolls to 4.
        recyclerView.smoothScrollToPosition(adapter.getCurrentPosition() + direction);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public int getAnimationMode() {
        return 0;
    }
}
