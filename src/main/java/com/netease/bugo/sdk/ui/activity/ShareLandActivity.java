/*
 * Share panel that uses the landscape layout resource and takes all its behaviour from
 * ShareBaseActivity.
 */
package com.netease.bugo.sdk.ui.activity;

import com.netease.bugo.sdk.R;

/**
 * Share panel laid out for landscape; its manifest entry holds the orientation.
 */
public class ShareLandActivity extends ShareBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.ddl_activity_share_land;
    }
}
