package com.netease.bugo.sdk.ui.activity;

/**
 * UpdateDialogActivity held in landscape by its manifest entry.
 */
public class UpdateLandActivity extends UpdateDialogActivity {
}
