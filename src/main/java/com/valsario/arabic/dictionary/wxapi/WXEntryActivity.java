/*
 * Inherits all of its behaviour from the Umeng WeChat callback activity.
 */
package com.valsario.arabic.dictionary.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
