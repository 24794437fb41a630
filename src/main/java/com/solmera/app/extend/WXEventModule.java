/*
 * Weex module for page navigation: it opens URLs in a new WXPageActivity or through the system,
 * and closes pages. openURL routes by scheme. A missing scheme, or http, https, file or local,
 * goes to WXPageActivity with the URI as intent data. Any other scheme goes to an ACTION_VIEW
 * intent for the system to resolve, and the two-argument form also attaches a pageTag extra.
 * finishPage() casts the instance context to Activity and finishes it, so that context must be an
 * Activity. finishPage(tag) only builds an a_2 from the tag and hands it to c_2.a().d.
 */
package com.solmera.app.extend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.solmera.app.WXPageActivity;
import com.solmera.app.c.i;

/**
 * 打开窗口事件
 */

public class WXEventModule extends WXModule{

    private static final String TAG = "WXEventModule";

    @Override
    public void onActivityStart() {
        // The new Exception is passed as an argument, not thrown; it carries the current stack
        // trace.
        i.e(new Exception());
    }

    @Override
    public void onActivityResume() {
        i.e(new Exception());
    }




    /**
     * 打开一个新页面，http/https/file/local及不带scheme的地址在weex页面中打开，其它scheme交给系统处理
     * @param url 页面url地址
     */
    @JSMethod
    public void openURL(String url) {
        Log.d(TAG,"new page url : "+url);
        // A null or empty URL is dropped with no event or error sent back to script.
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        // A string like "foo/bar" has no scheme, so getScheme returns null and it opens in a Weex
        // page; matching is case-sensitive, so "HTTP" goes to the system branch.
        String scheme = uri.getScheme();

        Log.d(TAG,"scheme : "+scheme);

        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file") || scheme.equals("local")) {
            final Intent intent = new Intent(mWXSDKInstance.getContext(), WXPageActivity.class);
            intent.setData(uri);
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            // If no installed app handles ACTION_VIEW for this URI, startActivity throws
            // ActivityNotFoundException.
            Intent loadUrlIntent = new Intent(Intent.ACTION_VIEW);
            loadUrlIntent.setData(uri);
            mWXSDKInstance.getContext().startActivity(loadUrlIntent);
        }
    }

    /**
     * 打开一个新页面，并带上页面tag
     * @param url 页面url地址
     * @param tag 页面标示，可以通过finishPage(tag)关闭
     */
    @JSMethod
    public void openURL(String url, String tag) {
        Log.d(TAG,"new page url : "+url+", tag : "+tag);
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        Log.d(TAG,"scheme : "+scheme);

        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file") || scheme.equals("local")) {
            final Intent intent = new Intent(mWXSDKInstance.getContext(), WXPageActivity.class);
            // The tag rides along as the pageTag extra, so it is available to the opened page.
            intent.putExtra("pageTag",tag);
            intent.setData(uri);
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            Intent loadUrlIntent = new Intent(Intent.ACTION_VIEW);
            loadUrlIntent .putExtra("pageTag",tag);
            loadUrlIntent.setData(uri);
            mWXSDKInstance.getContext().startActivity(loadUrlIntent);
        }
    }


    /**
     * 关闭当前页面
     */
    @JSMethod(uiThread = true)
    public void finishPage(){
        ((Activity)mWXSDKInstance.getContext()).finish();
    }

    /**
     * 发送事件，通知关闭对应tag的页面（通过openURL(String url, String tag)打开的）
     * @param tag 代表被打开页面的tag标示
     */
    @JSMethod(uiThread = true)
    public void finishPage(String tag){

        Log.d(TAG,"finish page tag : "+tag);
        // Nothing is closed here; the tag is wrapped in an a_2 and passed to the c_2.a().d call
        // chain.
        org.greenrobot.eventbus.c_2.a().d(new com.mireno.android.b.a_2(tag));
    }
}
