/*
 * Stand-in for Umeng Push's agent (com.umeng.message.PushAgent): no push service runs here, so an
 * app start has nothing to be reported to. Pushes reach the app through UmengNotifyClickActivity.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
    }
}
