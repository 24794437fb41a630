/*
 * Stand-in for Umeng Push's vendor-channel click activity (com.umeng.message.UmengNotifyClickActivity):
 * no push service runs here. A push arrives as the intent that opens the activity; when that
 * intent carries the push body in its "body" extra, it is handed to onMessage, as the service does.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deliver(intent);
    }

    private void deliver(Intent intent) {
        if (intent != null && intent.getStringExtra("body") != null) {
            onMessage(intent);
        }
    }

    public void onMessage(Intent intent) {
    }
}
