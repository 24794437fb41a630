/*
 * Keeps at most one blocking progress dialog in a static field, so any caller can show it and any
 * caller can close it.
 */
package com.valsario.arabic.dictionary.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * loading帮助类
 */
public class Loading {
    private static ProgressDialog mDialog;
    
    public static void show(Context context, String msg){
        
        // Closes the earlier dialog first so that a new one never leaves an old one on screen.
        dismiss();
        
        mDialog = new ProgressDialog(context);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(msg);

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public static void dismiss(){
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
