/*
 * Keeps an activity in sticky immersive mode, with the navigation and status bars hidden. After
 * onCreate runs the helper setup, onPostCreate reads the navigation-stable extra from the
 * launching intent, hides the bars once and listens for system UI visibility changes. Each change
 * goes to the overridable onSystemUiVisibilityChange hook, and one second later the bars are
 * hidden again on the main thread. Regaining window focus also hides them again. Subclasses share
 * the stable flag and hideBottomUIMenu, which applies flags only when they differ from the decor
 * view's current ones.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.util.ActivityHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 1．隐藏的底部的导航栏
 * 2．当导航栏触发出现/关闭事件时，1000ms后重新隐藏
 * 3．当Activit获得焦点时，隐藏导航栏
 */
public class ImmersiveActivity extends Activity {
    /**
     * Boolean intent extra key; when true, hideBottomUIMenu also sets the layout flags so content
     * is laid out as if the bars were already hidden.
     */
    protected static final String PARAM_NAVIGATION_STABLE = "param_navigation_stable";

    FrameLayout contentFrame;

    private boolean mIsNavigationStable = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this);
        Log.v("activity", "baseActivy:" );
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Read before the first hideBottomUIMenu call so that call already uses the right flag
        // set; a missing extra means false.
        mIsNavigationStable = getIntent().getBooleanExtra(PARAM_NAVIGATION_STABLE, false);
        Log.e("ui_nav", getClass().getCanonicalName() + ":onPostCreate");
        hideBottomUIMenu();
        contentFrame = (FrameLayout)findViewById(android.R.id.content);
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                ImmersiveActivity.this.onSystemUiVisibilityChange(visibility);
                // Each visibility change starts its own one-shot timer, so several changes within
                // a second each schedule a later re-hide. The result is delivered on the main
                // thread because Android views must be changed there.
                Observable.timer(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long time) throws Exception {
                                hideBottomUIMenu();
                            }
                        });
            }
        });
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only gaining focus hides the bars again; losing focus does nothing.
        if (hasFocus) {
            Log.e("ui_nav", getClass().getCanonicalName() + ":onWindowFocusChanged");
            hideBottomUIMenu();
        }
    }

    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        // With the stable flag off this is just hide-navigation, fullscreen and sticky immersive.
        // With it on, the three layout flags are ORed in as well, because the ternary is grouped
        // before the other flags.
        int uiOptions =
                (mIsNavigationStable ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0)
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // The value is set only when it differs, which avoids redundant calls and log lines on
        // each focus gain and timer tick.
        if (uiOptions != decorView.getSystemUiVisibility()) {
            Log.e("ui_nav", getClass().getCanonicalName() + ":setSystemUiVisibility:" + uiOptions + ",old=" + decorView.getSystemUiVisibility());
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Empty hook called for each system UI visibility change before the delayed re-hide is
     * scheduled; subclasses override it to react to the bars appearing.
     */
    protected void onSystemUiVisibilityChange(int visibility) {

    }
}
