/*
 * Stand-in for Umeng in-app messages (com.umeng.message.inapp.InAppMessageManager): there is no
 * message service here, so no splash message is ever fetched. It keeps the settings it is given;
 * the main activity path is where UmengSplashMessageActivity goes on to.
 */
package com.umeng.message.inapp;

import android.content.Context;

public class InAppMessageManager {

    private static InAppMessageManager instance;

    private String mainActivityPath;

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new InAppMessageManager();
        }
        return instance;
    }

    public void setInAppMsgDebugMode(boolean debug) {
    }

    public void setMainActivityPath(String path) {
        mainActivityPath = path;
    }

    String getMainActivityPath() {
        return mainActivityPath;
    }
}
