/*
 * Stand-in for Umeng Share's share action (com.umeng.socialize.ShareAction). open() shows the share
 * board as a plain list dialog of the platforms given to setDisplayList and reports the chosen one
 * to the board callback. share() hands the content to the platform's host app; with none
 * installed, the callback gets onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private Object content;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        content = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        content = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    if (boardListener != null) {
                        boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
                    }
                })
                .show();
    }

    public void share() {
        if (callback == null || platform == null || content == null) {
            return;
        }
        callback.onStart(platform);
        if (!UMShareAPI.isInstalled(activity, platform)) {
            callback.onError(platform, new IllegalStateException(platform + " app is not installed"));
        } else {
            // Even when the host app is installed, this stub calls onError and never opens that
            // app, whereas Umeng Share passes the content to it and reports success through the
            // listener.
            callback.onError(platform, new IllegalStateException(platform + " sharing is not available here"));
        }
    }
}
