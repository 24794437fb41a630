/*
 * Stand-in for Umeng Share's platform list (com.umeng.socialize.bean.SHARE_MEDIA). Each platform
 * names the Android package of its host app, which UMShareAPI.isInstall looks for.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"), WEIXIN_CIRCLE("com.tencent.mm"), WEIXIN_FAVORITE("com.tencent.mm"),
    SINA("com.sina.weibo"), QQ("com.tencent.mobileqq"), QZONE("com.tencent.mobileqq"),
    MORE(null), SMS(null), EMAIL(null), FLICKR(null), FOURSQUARE(null), TUMBLR(null), POCKET(null),
    PINTEREST(null), INSTAGRAM(null), GOOGLEPLUS(null), YNOTE(null), EVERNOTE(null);

    private final String hostPackage;

    SHARE_MEDIA(String hostPackage) {
        this.hostPackage = hostPackage;
    }

    public String getHostPackage() {
        return hostPackage;
    }
}
