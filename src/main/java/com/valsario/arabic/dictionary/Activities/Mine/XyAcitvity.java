/*
 * Shows an agreement page in a WebView. The heading comes from the "title" extra and the page is
 * chosen by the int "type" extra. The views are bound only in connectLayouts, so onCreate can use
 * them only after super.onCreate has run it.
 */
package com.valsario.arabic.dictionary.Activities.Mine;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.R;

public class XyAcitvity extends BaseActivity {

    private ImageButton ibBack;
    private WebView webView;
    private TextView title_lable;

    @Override
    public void bindActions() {
        super.bindActions();

        ibBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void connectLayouts(ViewGroup overallView) {
        super.connectLayouts(overallView);

        // The layout is set before the lookups below, which would return null otherwise.
        setContentView(R.layout.activity_regist_protocol_detail_page);
        ibBack = this.findViewById(R.id.back_ib);
        webView = findViewById(R.id.webView);
        title_lable=this.findViewById(R.id.title_lable);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);

        title_lable.setText(getIntent().getStringExtra("title"));

        WebSettings webSettings = webView.getSettings();
        // With a wide viewport and overview mode, a page wider than the screen is zoomed out to
        // fit its width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // A missing extra reads as 0, so the bundled service agreement is shown. Any value outside
        // 0 to 2 leaves the WebView empty.
        int type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 0://普通服务协议
                webView.loadUrl("file:///android_asset/html/fwxy.html");
                break;
            case 1://隐私政策
                webView.loadUrl("https://dict.app.example/app_policy/arabic_dict/yszc.html");
                break;
            case 2://会员服务协议
                webView.loadUrl("file:///android_asset/html/hyfwxy.html");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy. The null check skips cleanup for a view that was
        // never bound.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
