/*
 * Plays a landscape sequence of asset videos described by the JSON extra and shows the inherited
 * web view once playback passes a configured position. start packs the URL, page id and JSON into
 * the intent, and parseConfig fills the video list and the reveal position. onCreate then plays
 * the video at currentIndex and starts a 250 ms poll. Each completed video calls advanceVideo,
 * which moves past non-looping items, and then playCurrentVideo. The poll is cancelled once the
 * web view is shown or when the activity is destroyed.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.view.VideoView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewGuestActivity extends BaseActivity {
    private VideoView videoView;
    /**
     * Filled by parseConfig in JSON order. It stays empty when the extra is missing or has no
     * video array, and then nothing plays.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    private Disposable progressSubscription;
    private int currentIndex = 0;

    /**
     * Playback position, in the units returned by getCurrentPosition, at which the web view
     * appears. It is -1 by default, and any value of zero or less disables the reveal.
     */
    private int showWebPosition = -1;

    public static boolean start(Context context, String pageId, String url, String jsonString) {
        Intent intent = new Intent(context, NewGuestActivity.class);
        // Starting an activity from a context that is not an activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("param_url", url);
        intent.putExtra("param_enable_offline", true);
        intent.putExtra("param_page_id", pageId);
        intent.putExtra("param_extra", jsonString);

        context.startActivity(intent);
        return true;
    }

    @Override
    int getLayoutId() {
        return R.layout.bugo_activity_newguest;
    }

    @Override
    protected void enforceOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        // Only a configuration that is not landscape triggers the request, so an activity already
        // in landscape is left alone.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("orientation", "重置屏幕方向");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseWebActivity.onCreate has already run this class's parseConfig on param_extra.

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setStateListener(new VideoView.StateListener() {
            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onRenderingStart() {

            }

            @Override
            public void onCompleted() {
                // Example with items intro (loop false) and idle (loop true): when intro
                // completes, the index goes to 1 and idle plays. Each later completion of idle
                // keeps the index at 1 and replays it.
                advanceVideo();
                try {
                    playCurrentVideo();
                } catch (Exception e) {

                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                NewGuestActivity.this.onBackPressed();
                return false;
            }
        });

        // Relies on videoItems having been filled during super.onCreate; with an empty list this
        // returns false and the view stays idle.
        playCurrentVideo();

        // With showWeb 5000, the first tick at which getCurrentPosition is at least 5000 shows the
        // web view and disposes this poll. The reveal therefore happens at most about 250 ms late
        // and only once.
        progressSubscription = Observable.interval(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        checkShowWeb();
                    }
                });

        // 取消过渡动画
        overridePendingTransition(0, 0);
    }

    private void cancelProgressPoll() {
        if (progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
        }
    }

    private void checkShowWeb() {
        int pos = videoView.getCurrentPosition();
        // The showWebPosition > 0 check keeps the default -1 from matching position 0 at startup.
        if (pos >= showWebPosition && showWebPosition > 0) {
            webView.setVisibility(View.VISIBLE);
            cancelProgressPoll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resumeFromSavedPosition();
    }

    @Override
    protected void onPause() {
        videoView.savePositionAndPause();
        super.onPause();
    }

    /**
     * Returns false without changing anything once the index has passed the last item. A looping
     * item never advances, so items after it are never reached through completion.
     */
    protected boolean advanceVideo() {
        if (currentIndex >= videoItems.size()) {
            return false;
        }

        VideoItem item = videoItems.get(currentIndex);
        if (!item.loop) {
            ++currentIndex;
        }

        return true;
    }

    protected boolean playCurrentVideo() {
        if (currentIndex >= videoItems.size()) {
            return false;
        }

        VideoItem item = videoItems.get(currentIndex);
        String videoPath = "assets://" + item.fileName;
        videoView.setVideoPath(videoPath);
        videoView.start();
        return true;
    }

    protected void parseConfig(String json) {
        // A missing field or a wrong type throws inside the try. Items added before the error stay
        // in the list, and showWebPosition keeps its earlier value.
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject config = new JSONObject(json);
            if (config.has("video")) {
                JSONArray arr = config.getJSONArray("video");
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject obj = arr.getJSONObject(i);
                    VideoItem item = new VideoItem();
                    item.fileName = obj.getString("filename");
                    item.loop = obj.getBoolean("loop");
                    videoItems.add(item);
                }
            }

            if (config.has("showWeb")) {
                showWebPosition = config.getInt("showWeb");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        cancelProgressPoll();
        super.onDestroy();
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

    private static final class VideoItem {
        public String fileName;
        public boolean loop = false;
    }
}
