/*
 * Plays a video from assets and reports its outcome at most once to a Lua callback. start picks a
 * landscape or portrait subclass and parks the callback in Core's reference store. It passes only
 * the returned key in the intent, and onCreate takes the callback back with that key. Completion,
 * playback error, the close button and back press each invoke the callback and then set it to
 * null, so only the first of them reports. The activity registers with Core's UI under the vid
 * extra and unregisters in onDestroy. Its PageHost methods do nothing, so the page ends only
 * through playback events or user input.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.PageHost;
import com.netease.bugo.sdk.ui.view.VideoView;

import org.keplerproject.luajava.LuaObject;

public class VideoActivity extends ImmersiveActivity implements PageHost {
    private VideoView videoView;
    protected View closeButton;
    private String vid;
    private Core.LuaCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieves the callback that start stored under this key. Every later use checks it for
        // null.
        callback = (Core.LuaCallback) Core.getInstance().takeRef(getIntent().getStringExtra("callback"));
        setContentView(R.layout.bugo_activity_video);
        // Type 1 selects the image close button and any other value selects the text button.
        // Either may be absent from the layout, hence the null check.
        if (getIntent().getIntExtra("type", 0) != 1) {
            closeButton = findViewById(R.id.bugo_closeText);
        } else {
            closeButton = findViewById(R.id.bugo_closeImage);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reporting and clearing before onBackPressed makes that method skip its own
                    // "onBackPressed" report.
                    if (callback != null) {
                        callback.invoke(new Object[]{false, "close"});
                        callback = null;
                    }
                    onBackPressed();
                }
            });
        }
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setStateListener(new VideoView.StateListener() {


            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onCompleted() {
                if (callback != null) {
                    // Only natural completion reports success (true); every other path reports
                    // false.
                    callback.invoke(new Object[]{true, "success"});
                    callback = null;
                }
                onBackPressed();
            }

            @Override
            public void onRenderingStart() {
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    // The message carries both error codes, for example "mediaplayer
                    // error:1,-1004" for what 1 and extra -1004.
                    callback.invoke(new Object[]{false, "mediaplayer error:" + what + "," + extra});
                    callback = null;
                }
                onBackPressed();
                return false;
            }
        });

        String videoPath = "assets://" + getIntent().getStringExtra("video");
        videoView.setVideoPath(videoPath);
        videoView.start();

        vid = getIntent().getStringExtra("vid");
        if (Core.getInstance().getUi() != null) {
            Core.getInstance().getUi().addView(vid, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports a back press only if no other outcome was reported first.
        if (callback != null) {
            callback.invoke(new Object[]{false, "onBackPressed"});
            callback = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the player before Core's UI drops this page.
        videoView.releaseMediaPlayer();
        if (Core.getInstance().getUi() != null) {
            Core.getInstance().getUi().removeView(vid, this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, which saves the playback position before pausing.
        videoView.resumeFromSavedPosition();
    }

    @Override
    protected void onPause() {
        videoView.savePositionAndPause();
        super.onPause();
    }

    /**
     * The LuaObject cannot travel in an intent, so it is wrapped with its context and stored in
     * Core. Only the key string is sent.
     */
    public static void start(Context context, LuaObject callback, Object callbackContext, String vid, String videoPath, int type) {
        Intent intent;
        // screen direction 0 selects the landscape activity
        if (BugoSDK.getInstance().getScreenDirection() == BugoConfig.SCREEN_LANDSCAPE) {
            intent = new Intent(context, VideoLandActivity.class);
        } else {
            intent = new Intent(context, VideoPortActivity.class);
        }
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("vid", vid);
        intent.putExtra("video", videoPath);
        intent.putExtra("type", type);
        Core.LuaCallback luaCallback = new Core.LuaCallback(callbackContext, callback);
        intent.putExtra("callback", Core.getInstance().storeRef(luaCallback));
        context.startActivity(intent);
    }

    @Override
    public void showLoading(String message) {

    }

    @Override
    public void closeLoading() {
    }

    @Override
    public void close() {
    }

    @Override
    public void goBack() {
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void sendEvent(String event, String jsonStr) {

    }
}
