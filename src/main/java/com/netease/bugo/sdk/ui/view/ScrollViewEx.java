/*
 * Passes every scroll offset change that ScrollView reports through onScrollChanged to at most one
 * listener, after the normal handling. Setting a new listener replaces the old one; null stops the
 * reports.
 */
package com.netease.bugo.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener each time it scrolls.
 */
public class ScrollViewEx extends ScrollView {

    public interface OnScrollListener {
        /**
         * x and y are the new scroll offsets in pixels; oldx and oldy are the previous ones.
         */
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    private OnScrollListener scrollListener;

    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(x, y, oldx, oldy);
        }
    }
}
