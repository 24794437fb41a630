/* Stand-in for Umeng Share's share-board entry (com.umeng.socialize.shareboard.SnsPlatform). */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Names the entry from its platform's lowercased name.
 */
public class SnsPlatform {
    public String mKeyword;
    public String mShowWord;
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        mKeyword = platform.name().toLowerCase();
        mShowWord = "umeng_sharebutton_" + mKeyword;
    }
}
