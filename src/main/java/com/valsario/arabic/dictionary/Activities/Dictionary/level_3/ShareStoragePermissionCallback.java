/*
 * Second permission step of the share flow. Denial shows a long toast, and a grant posts
 * ShareImageRunnable, which captures and shares the filled share layout, 200 ms later.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import android.os.Handler;

import com.valsario.arabic.dictionary.Interface.RequestPermissionCallBack;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.R;

class ShareStoragePermissionCallback implements RequestPermissionCallBack{
    final ShareWordPermissionCallback permissionCallback;
    ShareStoragePermissionCallback(ShareWordPermissionCallback permissionCallback){
        this.permissionCallback = permissionCallback;
    }
    @Override
    public void denied() {
        ToastUtils.showToastLong(permissionCallback.wordDetailActivity, permissionCallback.wordDetailActivity.getString(R.string.permission_get_failed_tips));
    }

    @Override
    public void granted() {
        // A Handler built with no Looper binds to the calling thread's Looper, so granted must run
        // on a thread that has one, such as the UI thread; otherwise the constructor throws.
        Handler handler = new Handler();
        handler.postDelayed(new ShareImageRunnable(this),200);

    }
}
