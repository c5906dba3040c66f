/*
 * Read-only lookups of device and app facts from system services, Build constants, the package
 * manager and kernel text files under /proc and /sys. Only gpuName is kept between calls, and it
 * is filled in from outside. getPackageInfo and readFirstLine hold the shared error handling: a
 * missing package gives null, and a missing or unreadable file gives null. getDeviceInfo gathers
 * several of these into one JSON string.
 */
package com.netease.bugo.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.netease.bugo.sdk.bundle.CocosManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Facts about the device and the app.
 */
public class DisplayUtil {

    /**
     * The GPU renderer; null until something with a GL context fills it in.
     */
    public static String gpuName;

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 0 when the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The highest maximum frequency of the cores in kHz, 0 when the system does not tell.
     */
    public static long getCpuMaxFreq() {
        long max = 0;
        // availableProcessors is read on each pass. Cores are numbered from cpu0, so 8 cores read
        // cpu0 to cpu7.
        for (int i = 0; i < getCpuCores(); i++) {
            // An empty prefix matches any line, so this returns the file's first line, a single
            // number.
            String freq = readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq", "");
            if (freq != null) {
                // For example, cores reporting 1800000 and 2400000 give 2400000 kHz. A core
                // without the file is skipped.
                max = Math.max(max, Long.parseLong(freq.trim()));
            }
        }
        return max;
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, else its "model name" line.
     */
    public static String getCpuName() {
        String hardware = readFirstLine("/proc/cpuinfo", "Hardware");
        String name = hardware != null ? hardware : readFirstLine("/proc/cpuinfo", "model name");
        // Keeps the text after the first colon, trimmed: "Hardware\t: Foo" gives "Foo". With no
        // colon, indexOf is -1, so the whole line is kept.
        return name == null ? null : name.substring(name.indexOf(':') + 1).trim();
    }

    /**
     * JSON of the device and app, for the download log.
     */
    public static String getDeviceInfo(Context context) {
        // A HashMap, so the key order in the JSON is not fixed.
        Map<String, Object> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("android_id", getAndroidId(context));
        info.put("app_version", getAppVersionName(context));
        return new JSONObject(info).toString();
    }

    /**
     * The version of the installed engine resources.
     */
    public static String getResVersion(Context context) {
        return String.valueOf(CocosManager.getInstance().getResVersionCode());
    }

    /**
     * The full display size in pixels.
     */
    public static Point getScreenSize(Context context) {
        // getRealSize counts the system bar area too, unlike getSize.
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * Total memory in bytes.
     */
    public static long getTotalRam(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for the basic fields, which include versionCode and versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The first line of the file that starts with prefix, null when there is none or no file.
     */
    private static String readFirstLine(String path, String prefix) {
        // try-with-resources closes the reader on every path, including the early return.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException e) {
            // FileNotFoundException is an IOException, so a missing file also ends up here.
            return null;
        }
        return null;
    }
}
