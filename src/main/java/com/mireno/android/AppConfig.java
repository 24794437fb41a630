package com.mireno.android;

/**
 * 框架包下的配置
 */
public class AppConfig {

    //标识
    public static final String TAG = "appkit";

    //调试
    public static final boolean DEBUG = true;
}
