package com.valsario.arabic.dictionary.App;

import android.app.Application;

/**
 * The application. app is set first thing in onCreate, so helpers that need a Context outside a
 * screen (toasts from worker threads, the word list loader) can use it.
 */
public class MyApp extends Application {

    public static MyApp app;
    /**
     * Set by ArabicSearchHelper while it loads the word list.
     */
    public static boolean isDataLoadingCompleted;

    public static MyApp getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
