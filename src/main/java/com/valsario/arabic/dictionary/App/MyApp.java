package com.valsario.arabic.dictionary.App;

import android.app.Application;

import com.valsario.arabic.dictionary.Beans.DaoMaster;
import com.valsario.arabic.dictionary.Beans.DaoSession;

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
    private static DaoSession daoSession;

    public static MyApp getInstance() {
        return app;
    }

    /** The greenDAO session over the scan history, opened in onCreate. */
    public static DaoSession getDaoInstant() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "scan_history.db").getWritableDb()).newSession();
    }
}
