/*
 * Built only from layout XML, since the sole constructor takes attrs. The constructor appends a
 * spinner and a white message text, and show and hide toggle the whole view.
 */
package com.netease.bugo.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with a message; the layout gives its background and hides it at first.
 */
public class LoadingView extends LinearLayout {
    private TextView messageView;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        addView(messageView);
    }

    public void show(String message) {
        messageView.setText(message);
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE also frees the space the view took in its parent.
        setVisibility(GONE);
    }
}
