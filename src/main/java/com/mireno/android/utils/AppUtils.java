package com.mireno.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App and display helpers: the app's version name, and dp to pixels.
 */
public class AppUtils {

    /** The app's version name, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** dp in pixels on this display, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
