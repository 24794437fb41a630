/*
 * Umeng in-app splash screen that turns on SDK debug logging and registers MainActivity's full
 * class name before running the superclass pretreatment, whose result it returns.
 */
package com.valsario.arabic.dictionary.Activities.Splash;

import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.message.inapp.UmengSplashMessageActivity;

public class SplashTestActivity extends UmengSplashMessageActivity {
    @Override
    public boolean onCustomPretreatment() {

        InAppMessageManager mInAppMessageManager = InAppMessageManager.getInstance(SplashTestActivity.this);
        // 设置SDK调试日志
        mInAppMessageManager.setInAppMsgDebugMode(true);
        // 设置主Activity包名+类名
        mInAppMessageManager
                .setMainActivityPath("com.valsario.arabic.dictionary.Activities.MainActivity");

        return super.onCustomPretreatment();
    }
}
