/*
 * Exposes three JS calls that use the Weex page's context. shareUrl and shareImg cast it to
 * Activity, configure an aj helper with a(int), give it a URL or a bitmap decoded from the
 * share_img drawable, then call a(). shareScore instead starts ShareActivity with the score as an
 * int extra.
 */
package com.solmera.app.extend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valsario.arabic.dictionary.Activities.ShareActivity;
import com.valsario.arabic.dictionary.Modules.aj;
import com.valsario.arabic.dictionary.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.solmera.app.c.i;

public class WXShareModule extends WXModule {

    @JSMethod
    public void shareUrl(String url) {
        i.a(new Exception(), "url : " + url);
        aj helper = new aj((Activity) mWXSDKInstance.getContext());
        // The mode passed to a differs by call: 2 goes with a URL, 1 with a bitmap.
        helper.a(2);
        helper.b(url);
        helper.a();
    }

    @JSMethod
    public void shareImg() {
        i.e(new Exception());
        aj helper = new aj((Activity) mWXSDKInstance.getContext());
        helper.a(1);
        Bitmap bitmap = BitmapFactory.decodeResource(mWXSDKInstance.getContext().getResources(), R.drawable.share_img);
        helper.a(bitmap);
        helper.a();
    }

    @JSMethod
    public void shareScore(int score){
        i.a(new Exception(), "score : "+score);

        Intent intent = new Intent(mWXSDKInstance.getContext(), ShareActivity.class);
        intent.putExtra("score", score);
        mWXSDKInstance.getContext().startActivity(intent);
    }

}
