/*
 * Shows two images loaded with Glide, one picture and one text image, and ignores the back key. As
 * a result, Core's call to close is the only way to leave the page. The activity registers with
 * Core's UI under the vid extra in onCreate and unregisters in onDestroy. Opening and closing both
 * run without a transition animation.
 */
package com.netease.bugo.sdk.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.PageHost;
import com.netease.bugo.sdk.util.FileUtils;

public class VisionControlActivity extends ImmersiveActivity implements PageHost {
    private ImageView imageView;
    private ImageView textImageView;
    private String vid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Suppresses the opening animation; close does the same for the exit.
        overridePendingTransition(0,0);
        setContentView(R.layout.ddl_activity_visioncontrol);
        imageView = (ImageView) findViewById(R.id.ddl_vc_image);
        textImageView = (ImageView) findViewById(R.id.ddl_vc_text);
        // Glide.with(this) ties both loads to this activity's lifecycle.
        Glide.with(this).load(FileUtils.getImageUri("visioncontrol_image.png")).into(imageView);
        Glide.with(this).load(FileUtils.getImageUri("visioncontrol_text.png")).into(textImageView);

        vid = getIntent().getStringExtra("vid");
        if (Core.getInstance().getUi() != null) {
            Core.getInstance().getUi().addView(vid, this);
        }
    }

    @Override
    protected void onDestroy() {
        if (Core.getInstance().getUi() != null) {
            Core.getInstance().getUi().removeView(vid, this);
        }
        super.onDestroy();
    }

    @Override
    public void showLoading(String message) {
        // NOP
    }

    @Override
    public void closeLoading() {

    }

    @Override
    public void close() {
        // This is the only exit path, because onBackPressed ignores the back key.
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void goBack() {
        // NOP
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void sendEvent(String event, String jsonStr) {
        // NOP
    }

    @Override
    public void onBackPressed() {
        // NOP
    }
}
