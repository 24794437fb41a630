/*
 * Replacement for a small outside helper (common.utils.thread.ui.MainThreadRunner): runs a task on
 * the main thread, at once when called there, else posted to the main looper.
 */
package common.utils.thread.ui;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void run(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
