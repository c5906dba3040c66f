/*
 * Starts file downloads through the system download service from one shared instance. It keeps the
 * service handle from the latest enqueue so callers can query or remove a download by the returned
 * id. getDownloadManager returns null until enqueue has run once.
 */
package com.netease.bugo.sdk.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Downloads through the system DownloadManager; the caller follows a download by its id.
 */
public class DownloadHelper {
    private static final DownloadHelper instance = new DownloadHelper();

    private DownloadManager downloadManager;

    public static DownloadHelper getInstance() {
        return instance;
    }

    /**
     * The manager of the last enqueue.
     */
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Starts downloading url, shown in the notification under title, and returns its id.
     */
    public long enqueue(Context context, String url, String title) {
        // Taken from the application context so the handle kept in this singleton does not hold an
        // activity.
        downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        // The notification shows while the download runs and stays after it completes until the
        // user dismisses it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return downloadManager.enqueue(request);
    }
}
