/*
 * Final step of sharing a word: renders the word activity's shareScrollView into a single bitmap
 * on a white background and hands it to shareHelper with share type 1, then starts the share. If
 * the view or the bitmap is null, nothing is shared and no message is shown.
 * ShareStoragePermissionCallback posts it with a 200 ms delay.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import android.graphics.Bitmap;

import com.valsario.arabic.dictionary.Modules.GenerateLongBitmapHelper;

class ShareImageRunnable implements Runnable{

    final ShareStoragePermissionCallback grantedCallback;

    ShareImageRunnable(ShareStoragePermissionCallback grantedCallback){
        this.grantedCallback = grantedCallback;
    }

    @Override
    public void run() {

        if (grantedCallback.permissionCallback.wordDetailActivity.shareScrollView != null) {
            Bitmap bitmap = GenerateLongBitmapHelper.getBitmapByScrollView(grantedCallback.permissionCallback.wordDetailActivity.shareScrollView, "#ffffff");
            if (bitmap != null) {
                grantedCallback.permissionCallback.wordDetailActivity.shareHelper.setShareType(1);
                grantedCallback.permissionCallback.wordDetailActivity.shareHelper.setShareImage(bitmap);
                grantedCallback.permissionCallback.wordDetailActivity.shareHelper.share();
            }
        }
    }
}
