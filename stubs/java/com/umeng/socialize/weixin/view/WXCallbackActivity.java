/*
 * Stand-in for Umeng Share's WeChat callback screen (com.umeng.socialize.weixin.view
 * .WXCallbackActivity), which WeChat opens as <app>.wxapi.WXEntryActivity to hand back a share or
 * sign-in. No WeChat share or sign-in starts here (see UMShareAPI), so there is no result to hand
 * on: the screen closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
