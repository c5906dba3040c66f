package com.netease.bugo.sdk.ui.activity;

/**
 * VideoActivity held in landscape by its manifest entry.
 */
public class VideoLandActivity extends VideoActivity {
}
