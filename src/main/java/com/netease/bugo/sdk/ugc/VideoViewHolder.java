/*
 * Holds the video and cover views, looked up by id, of one feed page; VideoAdapter also wraps
 * already attached page views in it to reach them.
 */
package com.netease.bugo.sdk.ugc;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.view.VideoView;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    public VideoView videoView;

    public ImageView coverView;

    public VideoViewHolder(View view) {
        super(view);
        videoView = view.findViewById(R.id.videoView);
        coverView = view.findViewById(R.id.videoCover);
    }
}
