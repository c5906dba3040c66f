package com.netease.bugo.sdk.ui.activity;

/**
 * VideoActivity held in portrait by its manifest entry.
 */
public class VideoPortActivity extends VideoActivity {
}
