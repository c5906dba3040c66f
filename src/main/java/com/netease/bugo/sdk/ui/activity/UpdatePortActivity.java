package com.netease.bugo.sdk.ui.activity;

/**
 * UpdateDialogActivity held in portrait by its manifest entry.
 */
public class UpdatePortActivity extends UpdateDialogActivity {
}
