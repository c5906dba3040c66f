/*
 * Static helpers with no shared state: immersive full-screen window setup, a process and thread
 * tag for logs, array insertion, and reading a stream into bytes.
 */
package com.netease.bugo.sdk.util;

import android.app.Activity;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActivityHelper {

    /**
     * Full screen with the status and navigation bars hidden until swiped in.
     */
    public static void setup(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // In sticky immersive mode a swipe shows the bars for a moment, after which they hide
        // again by themselves.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Process and thread, for log lines.
     */
    public static String getDebugInfo() {
        // For example "[pid=4321,thread=main]".
        return "[pid=" + Process.myPid() + ",thread=" + Thread.currentThread().getName() + "]";
    }

    /**
     * A copy of array with value inserted at index.
     */
    public static Object[] insertAt(int index, Object[] array, Object value) {
        // index runs from 0 to array.length, and array.length appends. For example, index 1 into
        // [a, b] gives [a, value, b]. Outside that range arraycopy throws.
        Object[] result = new Object[array.length + 1];
        System.arraycopy(array, 0, result, 0, index);
        result[index] = value;
        System.arraycopy(array, index, result, index + 1, array.length - index);
        return result;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which ends the loop. The finally block
            // closes the stream on success and on failure.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
