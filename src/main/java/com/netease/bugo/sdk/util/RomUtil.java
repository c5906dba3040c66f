/*
 * Names the device's ROM. It reads system properties through reflection and checks a fixed table
 * in order, then falls back to build fields.
 */
package com.netease.bugo.sdk.util;

import android.os.Build;
import android.text.TextUtils;

public class RomUtil {
    // the system property each ROM sets, and its name
    private static final String[][] ROMS = {
            {"ro.miui.ui.version.name", "MIUI"},
            {"ro.build.version.emui", "EMUI"},
            {"ro.build.version.opporom", "ColorOS"},
            {"ro.vivo.os.version", "Funtouch"},
    };

    /**
     * The ROM's name, else Flyme from the build display, else the manufacturer.
     */
    public static String getRomName() {
        for (String[] rom : ROMS) {
            // The first table entry whose property is non-empty wins. A failed reflective read
            // returns null, which TextUtils treats as empty, so such an entry is skipped.
            if (!TextUtils.isEmpty(getProperty(rom[0]))) {
                return rom[1];
            }
        }
        // Reached only when no listed property is set; the manufacturer string is then returned as
        // it is.
        return Build.DISPLAY.contains("Flyme") ? "Flyme" : Build.MANUFACTURER;
    }

    private static String getProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
