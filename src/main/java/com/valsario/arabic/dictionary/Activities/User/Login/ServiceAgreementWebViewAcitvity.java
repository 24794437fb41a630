package com.valsario.arabic.dictionary.Activities.User.Login;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.R;

/**
 * @Description 用户协议界面
 */
public class ServiceAgreementWebViewAcitvity extends BaseActivity {

    private ImageButton backButton;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // webView is dereferenced right after super.onCreate, so connectLayouts must have assigned
        // it by then; otherwise getSettings() throws a NullPointerException.
        super.onCreate(savedInstanceState);
        WebSettings settings = webView.getSettings();
        // Together these fit the page to the screen width instead of showing it at desktop width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.loadUrl("http://www.dictionary-app.example/xieyi.html?ad=1");
    }

    @Override
    public void connectLayouts(ViewGroup viewGroup) {
        super.connectLayouts(viewGroup);
        setContentView(R.layout.activity_service_agreement_webview);
        backButton = findViewById(R.id.back_ib);
        webView = findViewById(R.id.webView);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        backButton.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if connectLayouts never ran. Child views are removed first, because destroy() must be
        // the last call made on this WebView.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
