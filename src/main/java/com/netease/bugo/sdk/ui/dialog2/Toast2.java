/*
 * makeText stores the toast's context, text and duration. show posts the real Toast construction
 * to the main looper, so callers on worker threads never touch Toast themselves.
 */
package com.netease.bugo.sdk.ui.dialog2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Text toast that may be asked for from any thread; it is shown on the main thread.
 */
public class Toast2 {
    private Context context;
    private CharSequence text;
    private int duration;

    private Toast2(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    /**
     * duration takes Toast's values (0 short, 1 long).
     */
    public static Toast2 makeText(Context context, CharSequence text, int duration) {
        return new Toast2(context, text, duration);
    }

    /**
     * position 1 puts the toast in the middle of the screen; other values leave the system place.
     */
    public void show(final int position) {
        // Posting, even from the main thread, defers the toast to a later loop pass, after the
        // caller's current work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A new Toast is built per show, so one Toast2 can be shown repeatedly.
                Toast toast = Toast.makeText(context, text, duration);
                if (position == 1) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }
}
