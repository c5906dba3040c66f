/*
 * Adapter for an endlessly scrolling vertical video feed whose item count is Integer.MAX_VALUE and
 * whose content is stored sparsely by absolute position. Positions start at the middle of that
 * range, and items are added relative to the current page. When a page is selected, or the current
 * position is bound, playVideo stops the previous VideoView and wires a state listener that hides
 * the cover once video shows and loops on completion. It then starts the selected item's video if
 * one is stored. pause and resume act on the view last started.
 */
package com.netease.bugo.sdk.ugc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.view.VideoView;

import java.util.HashMap;
import java.util.Map;

public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> implements OnPageSelectedListener {

    private Context context;

    private int currentPosition = Integer.MAX_VALUE/2; //为了倒着滑也能正常

    /**
     * Holder of the selected page; playVideo and the listener callbacks read its cover and video
     * views.
     */
    private VideoViewHolder currentHolder;

    /**
     * VideoView last started; it is stopped and detached from its listener before another view
     * takes over.
     */
    private VideoView playingView ;

    /**
     * Sparse map from absolute adapter position to item; positions with no entry show a cleared
     * cover and play nothing.
     */
    private Map<Integer, VideoItem> items = new HashMap<>();

    private VideoView.StateListener stateListener;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * offset counts from the current page. With currentPosition 1073741823, offset 1 stores the
     * item at 1073741824, the next page down.
     */
    public void addItem(VideoItem item, int offset) {
        items.put(currentPosition + offset, item);
        // Rebinds that position so its cover loads, and playback starts if it is the current page,
        // as with offset 0.
        notifyItemChanged(currentPosition + offset);
    }

    public void setStateListener(VideoView.StateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bugo_view_item_ugc, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int position) {
        Log.v("video", "onBindViewHolder=" + position + ",current=" + currentPosition);
        // The cover is shown on every bind and is hidden only by the playback callbacks in
        // playVideo.
        viewHolder.coverView.setVisibility(View.VISIBLE);
        VideoItem item = items.get(position);
        if(item != null) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(context)
                    .load(item.coverUrl)
                    .apply(options)
                    .into(viewHolder.coverView);
        } else {
            // Clearing keeps a recycled holder from showing another position's cover.
            Glide.with(context).clear(viewHolder.coverView);
        }
        // Binding the current page starts playback both on first layout and after addItem
        // refreshes it.
        if (position == currentPosition) {
            currentHolder = viewHolder;
            playVideo();
        }
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    @Override public void onPageSelected(int position, View view) {
        Log.v("video", "onPageSelected=" + position);
        currentPosition = position;
        // Wraps the attached view in a new holder only to reach its video and cover views; this is
        // not the RecyclerView's own holder.
        currentHolder = new VideoViewHolder(view);
        this.playVideo();
    }

    private void playVideo() {
        Log.v("video", "playVideo");
        // The listener acts on currentHolder, which now belongs to the new page, so the old view
        // is detached to keep its events off the new cover.
        if(playingView != null) {
            playingView.stopPlayback();
            playingView.setStateListener(null);
        }
        playingView = currentHolder.videoView;
        playingView.setStateListener(new VideoView.StateListener() {
            @Override public void onStateChanged(int status) {
                if(stateListener != null) {
                    stateListener.onStateChanged(status);
                }
                // Any state change that finds the view playing also hides the cover.
                if(playingView != null && playingView.isPlaying()) {
                    currentHolder.coverView.setVisibility(View.GONE);
                }
            }

            @Override public void onCompleted() {
                // Restarting on completion loops the video.
                playingView.start();
            }

            @Override
            public void onRenderingStart() {
                currentHolder.coverView.setVisibility(View.GONE);
            }
        });
        // With no item stored here, the view stays wired but idle until addItem rebinds this
        // position.
        VideoItem item = items.get(currentPosition);
        if (item != null) {
            playingView.setVideoPath(item.videoPath);
            playingView.start();
        }
    }

    public void pause() {
        if(playingView != null) {
            if(playingView.isPlaying()) {
                // Shows the cover over the paused view and saves the position so that resume
                // continues from it.
                currentHolder.coverView.setVisibility(View.VISIBLE);
                playingView.savePositionAndPause();
            }
        }
    }

    public void resume() {
        if(playingView != null) {
            if(!playingView.isPlaying()) {
                // The cover stays up until onRenderingStart or a playing state change hides it
                // again.
                currentHolder.coverView.setVisibility(View.VISIBLE);
                playingView.resumeFromSavedPosition();
            }
        }
    }

    /**
     * Data for one page: coverUrl is loaded into the cover by Glide, and videoPath is given to the
     * VideoView.
     */
    public static final class VideoItem {
        public String videoId;
        public String coverUrl;
        public String videoPath;
    }
}
