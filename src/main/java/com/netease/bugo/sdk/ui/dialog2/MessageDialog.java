/*
 * Puts a message view straight onto the activity's decor view, with no window of its own. The
 * private constructor attaches the view and starts the expiry timer, so creating an instance shows
 * it. The public constructor builds a bottom snackbar from title and content; web() builds a top
 * banner with a WebView under a clear tap catcher. A tap, the timer and an outside call all end in
 * dismiss(), and the dismissed flag lets it run only once. All calls touch views, so they belong
 * on the main thread.
 */
package com.netease.bugo.sdk.ui.dialog2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.util.DisplayUtils;

import org.json.JSONObject;

/**
 * Message attached straight to the activity's decor view: a web page banner at the top (tap:
 * onClick, then redirect opens) or a title/content snackbar at the bottom (tap: onTap). Either
 * goes away when tapped or after its time, and then reports onDismiss once.
 */
public class MessageDialog {
    private Activity activity;
    private View rootView;
    private WebView webView;
    private Listener listener;
    /**
     * Set by the first dismiss(). A tap and the timer can both reach dismiss, and any later call
     * returns at once.
     */
    private boolean dismissed = false;

    /**
     * Kept in a field so dismiss can cancel this exact Runnable with removeCallbacks.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Title/content snackbar at the bottom; a tap reports onTap.
     *
     * @param duration milliseconds the snackbar stays; 0 or less keeps it until tapped or closed
     */
    public MessageDialog(Activity act, String title, String content, int duration, Listener listener) {
        // The chained constructor has already attached the bar and started the timer; the tap
        // handler is added right after, on the same view.
        this(act, bar(act, title, content), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, duration, listener);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.listener.onTap();
                dismiss();
            }
        });
    }

    /**
     * Web page banner at the top; a tap reports onClick, then opens redirect when given. A factory,
     * as its arguments have the same types as the snackbar's.
     *
     * @param expires milliseconds the message stays; 0 or less keeps it until tapped or closed
     */
    public static MessageDialog web(final Activity act, String url, final String redirect, int expires, Listener listener) {
        FrameLayout frame = new FrameLayout(act);
        WebView webView = new WebView(act);
        webView.loadUrl(url);
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The page itself takes no taps: a clear view on top of it turns a tap into a click.
        View cover = new View(act);
        frame.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The banner is 96dp tall, for example 288 px at density 3. It appears and its timer
        // starts here, before webView and the cover's handler are set.
        final MessageDialog dialog = new MessageDialog(act, frame, DisplayUtils.dpToPx(act, 96), Gravity.TOP, expires, listener);
        dialog.webView = webView;
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.listener.onClick();
                // A null or empty redirect only reports the click; otherwise any app that takes
                // ACTION_VIEW for the link opens it.
                if (!TextUtils.isEmpty(redirect)) {
                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
                }
                // Dismiss comes last, so onDismiss always follows onClick.
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private MessageDialog(Activity act, View view, int height, int gravity, int timeMs, Listener listener) {
        this.activity = act;
        this.rootView = view;
        this.listener = listener;
        FrameLayout parent = (FrameLayout) act.getWindow().getDecorView();
        // Full width. Height is WRAP_CONTENT for the snackbar or the fixed 96dp for the banner,
        // and gravity pins the view to the bottom or the top.
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
        // With 0 or less no timer is posted, so only a tap or dismiss() removes the view.
        if (timeMs > 0) {
            view.postDelayed(timeout, timeMs);
        }
    }

    private static View bar(Activity act, String title, String content) {
        LinearLayout bar = new LinearLayout(act);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(0xE6333333);
        int padding = DisplayUtils.dpToPx(act, 12);
        bar.setPadding(padding, padding, padding, padding);
        TextView titleText = new TextView(act);
        titleText.setText(title);
        titleText.setTextColor(Color.WHITE);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        bar.addView(titleText);
        TextView contentText = new TextView(act);
        contentText.setText(content);
        contentText.setTextColor(Color.WHITE);
        bar.addView(contentText);
        return bar;
    }

    /**
     * Hands the display data to the web page as bugoBridge.run("updateDisplay", Base64 of the
     * json), the way web pages get their events.
     */
    public void updateDisplay(String json) {
        // Base64 keeps the quotes and newlines of the json out of the javascript: URL, and NO_WRAP
        // gives one line; for example "{}" becomes "e30=". Only web() sets webView, so this
        // applies to the banner.
        String param = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        // JSONObject.quote wraps each argument in escaped double quotes, which makes a valid
        // JavaScript string literal.
        webView.loadUrl("javascript:bugoBridge.run(" + JSONObject.quote("updateDisplay") + ", " + JSONObject.quote(param) + ")");
    }

    /**
     * Only the first call removes the view and reports onDismiss.
     */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // Drops the pending timeout so nothing stays queued on the view after it is gone.
        rootView.removeCallbacks(timeout);
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(rootView);
        // The listener must be non-null. It is told last, after the view has left the screen.
        listener.onDismiss(this);
    }

    /**
     * The web message reports taps through onClick, the snackbar through onTap.
     */
    public abstract static class Listener {
        /**
         * Empty defaults let a listener override only the callbacks its kind of message uses.
         */
        public void onDismiss(MessageDialog dialog) {
        }

        public void onClick() {
        }

        public void onTap() {
        }
    }
}
