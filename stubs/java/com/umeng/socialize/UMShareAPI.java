/*
 * Stand-in for Umeng Share's entry point (com.umeng.socialize.UMShareAPI). Sharing and sign-in
 * need the platform's host app (WeChat, QQ, Weibo); isInstall asks the package manager for it.
 * Sign-in keeps no authorisation here, so deleteOauth completes at once, and getPlatformInfo
 * reports an error: the app is not installed, or (when it is) it cannot be reached from here.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isInstalled(activity, platform);
    }

    static boolean isInstalled(Context context, SHARE_MEDIA platform) {
        String hostPackage = platform.getHostPackage();
        if (hostPackage == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(hostPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap());
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform
                + (isInstalled(activity, platform) ? " sign-in is not available here" : " app is not installed")));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
