/*
 * Shared constants: the avatar directory, server base addresses, a share link, third-party app
 * identifiers and the request codes that match activity launches to their results.
 */
package com.valsario.arabic.dictionary.Constants;

import com.valsario.arabic.dictionary.App.MyApp;

public class Constant {
    /**
     * Built once when Constant is first loaded, from the app's internal files directory, so
     * MyApp.app must already be set by then or class initialization fails. The trailing slash lets
     * callers append a file name directly.
     */
    public static final String avatarPath = MyApp.app.getFilesDir().getAbsolutePath() + "/avatar/";

    public static final String HTTPS_BASEURL = "https://dict-server.example/arabic_dict/api/";
    public static final String HTTPS_BASEURL_DISCOVER = "https://dict-server.example/tuwen/";
    public static final String HTTPS_BASEURL_NEW  = "https://dict-server.example/";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    /**
     * All request codes here are distinct: 0x63 to 0x70 inclusive, plus 0xa0 to 0xa2 and 0x111. A
     * new code must not reuse one of them, or its result would reach the wrong handler.
     */
    public static final int CODE_GALLERY_REQUEST = 0xa0;
    public static final int CODE_CAMERA_REQUEST = 0xa1;
    public static final int CODE_RESULT_REQUEST = 0xa2;
    public static final int REQ_PERMISSION_CODE_SDCARD = 0x111;
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final int REGIST_REQUEST_CODE = 0x66;
    public static final int FORGOT_PASSWORD_REQUEST_CODE = 0x64;
    public static final int AUTH_CODE_ACTIVATION_REQUEST_CODE = 0x6a;
    public static final int ALTER_SKIN_REQUEST_CODE = 0x69;
    public static final int SKIP_UPGRADE_VIP_REQUEST_CODE = 0x68;
    public static final int TAB_WORD_DETAIL_PAGE_REQUEST_CODE =0x6c;
    public static final int NEW_WORD_TAB_DETAIL_PAGE_REQUEST_CODE = 0x6d;
    public static final int INVITE_CODE_ACTIVATION_REQUEST_CODE =0x6e;
    public static final int UPDATE_PASSWORD_REQUEST_CODE =0x6f;
    public static final int PURCHARSE_TAB_LOGIN_CODE = 0x70;
    public static final int UPGRADE_VIP_PAGE_TO_LOGIN = 0x6b;
    public static final int LINK_ACCOUNT_REQURST_CODE = 0x63;
    public final static int WX_PAY_REQUEST_CODE = 0x67;
    public final static String APP_SHARE_URL = "https://dict-server.example/tuwen/share/maani";
    public final static int SETTING_REQUEST_CODE = 0x65;




}
