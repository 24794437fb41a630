/*
 * showToastShort and showToastLong only pick the duration. showToast keeps just the application
 * context, so a toast posted for later holds no activity.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts. Callers also call these from request threads, so the toast is always shown on the main
 * thread.
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so its posts run on the main thread whichever
     * thread first uses ToastUtils.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, String text, int duration) {
        final Context appContext = context.getApplicationContext();
        // On the main thread the toast shows at once; otherwise it is posted so that Toast is
        // built on a thread with a looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            mainHandler.post(() -> Toast.makeText(appContext, text, duration).show());
        }
    }

    public static void showToastShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }
}
