/*
 * A WebView-backed page on top of BaseWebActivity, which drives it through the small overrides
 * here. Loading, running JavaScript, resuming and back navigation all go to the one WebView.
 * onCreate fixes orientation and the entry animation before the parent creates the content, and
 * setContentView wires up the WebView the moment a layout is set. The inherited maskColor becomes
 * the WebView background at setup and again whenever onExtraChanged fires.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;

/**
 * Web page activity: a WebView loads the page, runs the bridge's scripts and keeps the back
 * history. A subclass may use its own layout if it holds web_view, loading_view and btn_close.
 */
public class BaseActivity extends BaseWebActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the window starts in the right orientation instead of
        // rotating after it appears.
        enforceOrientation();
        if (getAnimationMode() != 0) {
            // Set before the parent's onCreate; the exit animation 0 leaves the screen underneath
            // without one.
            overridePendingTransition(R.anim.activity_up_in, 0);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Follows the game's screen direction: 0 is landscape, anything else portrait.
     */
    protected void enforceOrientation() {
        // SENSOR_LANDSCAPE lets the sensor pick either landscape side, while portrait stays fixed
        // upright.
        setRequestedOrientation(BugoSDK.getInstance().getScreenDirection() == BugoConfig.SCREEN_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 1 slides the page in from below; 0 opens it without animation.
     */
    public int getAnimationMode() {
        return 1;
    }

    // The page is loaded at the end of BaseWebActivity.onCreate, so the web view is set up as
    // soon as the layout is in place.
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript must be on for page scripts and evaluateJs to run; DOM storage enables
        // localStorage and sessionStorage for the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // links open in this page, not in a browser
        webView.setWebViewClient(new WebViewClient());
        // maskColor is inherited; onExtraChanged applies it again when it changes.
        webView.setBackgroundColor(maskColor);
    }

    @Override
    int getLayoutId() {
        return R.layout.bugo_activity_web;
    }

    @Override
    void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    void loadPage(String url) {
        // Loads exactly as loadUrl does in this class.
        webView.loadUrl(url);
    }

    @Override
    void evaluateJs(String js) {
        // evaluateJavascript must be called on the UI thread; the null callback discards the
        // script's result.
        webView.evaluateJavascript(js, null);
    }

    @Override
    void resumeWeb() {
        // WebView.onResume undoes a WebView.onPause.
        webView.onResume();
    }

    @Override
    boolean canGoBackWeb() {
        // True only while the WebView has earlier history entries to return to.
        return webView.canGoBack();
    }

    @Override
    void goBackWeb() {
        webView.goBack();
    }

    @Override
    View getWebView() {
        return webView;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    protected void onExtraChanged() {
        webView.setBackgroundColor(maskColor);
    }
}
