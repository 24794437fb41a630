/*
 * Stand-in for Umeng's in-app splash activity (com.umeng.message.inapp.UmengSplashMessageActivity):
 * with no message service there is never a splash message to show, so after onCustomPretreatment
 * it opens the main activity set through InAppMessageManager.setMainActivityPath and finishes.
 */
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengSplashMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onCustomPretreatment()) {
            return;
        }
        String path = InAppMessageManager.getInstance(this).getMainActivityPath();
        if (path != null) {
            startActivity(new Intent().setClassName(this, path));
        }
        finish();
    }

    /** Returns true when the subclass handled the start itself. */
    public boolean onCustomPretreatment() {
        return false;
    }
}
