/*
 * Builds an Umeng share board for six platforms and, when the user picks one, sends the content
 * that the current share type selects: text, a bitmap or a web link. Callers set content through
 * the setters and then call share() to open the board. The content fields are read only when a
 * platform is tapped, so they can still change while the board is open. The share type is static,
 * so every instance and the nested listener see the last value set by any instance.
 * CustomShareListener reports each outcome with a toast and, after a successful link share, may
 * raise the stored maximum search number.
 */
package com.valsario.arabic.dictionary.Modules;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsario.arabic.dictionary.App.MyApp;
import com.valsario.arabic.dictionary.R;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareHelper {

    /**
     * Only opens the board; each platform tap builds a fresh ShareAction for the actual send
     * instead of reusing this one.
     */
    private ShareAction mShareAction;
    /**
     * One listener per helper, attached to every send so that all platforms report through the
     * same callbacks.
     */
    private CustomShareListener mShareListener;

    private String mShareText;
    private String mShareUrl;
    private Bitmap mShareImage;

    /**
     * Only the value 1 makes link shares use mTitleContent; any other value, including the default
     * 0, uses the built-in title.
     */
    private int mTitleType;
    private String mTitleContent;

    /**
     * 0 is text, 1 image and 2 link; the default -1, or any other value, makes a platform tap send
     * nothing. Because it is static, setting it on one helper changes it for all, and the static
     * listener can check it for link shares.
     */
    private static int mShareType = -1;

    public ShareHelper(final Activity activity) {
        mShareListener = new CustomShareListener(activity);

        mShareAction = new ShareAction(activity).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The copy entry is matched by its display word and only shows a toast;
                        // nothing is sent.
                        if (snsPlatform.mShowWord.equals("umeng_sharebutton_copy")) {
                            Toast.makeText(activity, "复制文本", Toast.LENGTH_LONG).show();
                        } else {

                            // Each platform family is checked for its client app before sending;
                            // if the app is missing, a toast is shown and the tap ends without a
                            // share.
                            if (SHARE_MEDIA.WEIXIN.equals(share_media) || SHARE_MEDIA.WEIXIN_CIRCLE.equals(share_media) || SHARE_MEDIA.WEIXIN_FAVORITE.equals(share_media)) {
                                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                                    ToastUtils.showToastShort(activity, "请先安装微信客户端");
                                    return;
                                }
                            } else if (SHARE_MEDIA.QQ.equals(share_media) || SHARE_MEDIA.QZONE.equals(share_media)) {
                                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                                    ToastUtils.showToastShort(activity, "请先安装QQ客户端");
                                    return;
                                }
                            } else if (SHARE_MEDIA.SINA.equals(share_media)) {
                                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA)) {
                                    ToastUtils.showToastShort(activity, "请先安装新浪微博客户端");
                                    return;
                                }
                            }

                            if (mShareType >= 0) {
                                switch (mShareType) {
                                    case 0: { //文字分享
                                        // Empty text sends nothing and shows nothing; a null image
                                        // and an empty URL below behave the same way.
                                        if (!TextUtils.isEmpty(mShareText)) {
                                            new ShareAction(activity).withText(mShareText)
                                                    .setPlatform(share_media)
                                                    .setCallback(mShareListener)
                                                    .share();
                                        }
                                    }
                                    break;
                                    case 1: { //图片分享
                                        if (mShareImage != null) {
                                            UMImage image = new UMImage(activity, mShareImage);
                                            new ShareAction(activity).withMedia(image).setPlatform(share_media).setCallback(mShareListener).share();
                                        }
                                    }
                                    break;
                                    case 2: { //链接分享
                                        if (!TextUtils.isEmpty(mShareUrl)) {
                                            UMWeb web = new UMWeb(mShareUrl);
                                            // For example, setTitle(1, "x") gives the title "x",
                                            // while setTitle(0, ...) or never calling setTitle
                                            // keeps the fixed app title.
                                            if (mTitleType == 1) {
                                                web.setTitle(mTitleContent);
                                            } else {
                                                web.setTitle("涵盖200，000多个词条的专业阿语词典软件，随时随地想查就查。");//标题
                                            }
                                            // The description repeats the URL itself, and the
                                            // thumbnail is always the app share icon.
                                            web.setDescription(mShareUrl);//描述
                                            web.setThumb(new UMImage(activity, R.mipmap.share_app_icon));
                                            new ShareAction(activity).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * A null bitmap is ignored, so the previous image stays; the text and URL setters likewise
     * keep their old value on null or empty input.
     */
    public void setShareImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        mShareImage = bitmap;
    }

    public void setShareText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        mShareText = text;
    }

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public void setShareUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        mShareUrl = url;
    }

    /**
     * Stored as given, even null; it is only read when a link share is sent.
     */
    public void setTitle(int type, String title) {
        mTitleType = type;
        mTitleContent = title;
    }

    /**
     * Only opens the board; the send happens later in the click callback, so the share type and
     * its matching content must be set before the user picks a platform.
     */
    public void share() {
        if (mShareAction != null) {
            mShareAction.open();
        }
    }

    /**
     * Renders a word card offscreen: it inflates the layout without a parent, fills its three text
     * views, then asks GenerateLongBitmapHelper for a bitmap of the scroll view, passing a hex
     * colour string. A null result leaves the previous image in place. The share type is not
     * changed, so callers still set it to 1 for an image share.
     */
    public void setShareImage(Context context, String arabicContent, String meaningType, String meaning) {

        View view = LayoutInflater.from(context).inflate(R.layout.share_ai_image_layout, null);

        ScrollView scrollView = view.findViewById(R.id.share_image_scrollView);
        TextView arabicTv = view.findViewById(R.id.content_tv);
        TextView meaningTypeTv = view.findViewById(R.id.trans_type_tv);
        TextView meaningTv = view.findViewById(R.id.trans_tv);

        arabicTv.setText(arabicContent);
        meaningTypeTv.setText(meaningType);
        meaningTv.setText(meaning);

        Bitmap bitmap = GenerateLongBitmapHelper.getBitmapByScrollView(scrollView, "#2064B3");
        if (bitmap == null) {
            return;
        }

        mShareImage = bitmap;
    }

    /**
     * Static, so it holds no reference to the helper; it reads the static share type directly and
     * keeps the activity only for the user settings calls.
     */
    private static class CustomShareListener implements UMShareListener {

        private Activity mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.e(new Exception().toString(), "Share onStart platform : " + platform.toString());
            // For QQ and QZONE, marks the Tencent permission as granted before the share proceeds.
            if (platform.name().equals("QQ") || platform.name().equals("QZONE")) {
                Tencent.setIsPermissionGranted(true);
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e(new Exception().toString(), "Share onResult platform : " + platform.toString());

            // Favorites get their own toast and never receive the search-number bonus.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ToastUtils.showToastShort(MyApp.app, platform + " 收藏成功");
            } else {
                // The listed platforms get neither a toast nor the bonus.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    // Bonus for a completed link share: a stored value of at most 8 grows by 2 and
                    // is saved. For example, 8 becomes 10, while 9 or more stays unchanged, so
                    // this path never lifts it past 10. Text and image shares leave it alone.
                    int number = UserSettings.getMaxSearchNumber(mActivity);
                    if ((number <= 8) && mShareType == 2) {
                        number += 2;
                        UserSettings.saveMaxSearchNumber(mActivity, number);
                    }
                    ToastUtils.showToastShort(MyApp.app, platform + " 分享成功");
                }
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e(new Exception().toString(), "Share onError platform : " + platform.toString());

            // Same exclusion list as in onResult: these platforms fail silently apart from the
            // log, while the others get a toast, and the throwable's message is logged when there
            // is one.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                ToastUtils.showToastShort(MyApp.app, platform + " 分享失败");
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.e(new Exception().toString(), "Share onCancel platform : " + platform.toString());
            // Every platform gets the cancel toast; there is no exclusion list here.
            ToastUtils.showToastShort(MyApp.app, platform + " 分享取消");
        }
    }

}
