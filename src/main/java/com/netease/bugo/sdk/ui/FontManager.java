/*
 * Shared holder of the SDK's typeface, loaded lazily from a file path. setFontPath records the
 * path and drops any loaded typeface; applyFont loads it once the file exists and sets it on the
 * given view.
 */
package com.netease.bugo.sdk.ui;

import android.graphics.Typeface;
import android.widget.TextView;

import java.io.File;

/**
 * The SDK's font, read from the file that the game side names. Text keeps the system font while
 * no path is set or the file is not there yet.
 */
public class FontManager {
    private static final FontManager instance = new FontManager();

    private String fontPath;
    private Typeface typeface;

    public static FontManager getInstance() {
        return instance;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
        // Clearing the cache makes the next applyFont read the new file instead of keeping the old
        // face.
        typeface = null;
    }

    public void applyFont(TextView view) {
        // Read on first use, since the file may arrive after the path is set.
        if (typeface == null && fontPath != null && new File(fontPath).isFile()) {
            typeface = Typeface.createFromFile(fontPath);
        }
        if (typeface != null) {
            // With no typeface loaded the view is left untouched, keeping whatever face it already
            // had.
            view.setTypeface(typeface);
        }
    }
}
