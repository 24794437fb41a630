/*
 * Shows a web page full screen: connectLayouts finds the back button and WebView, bindActions
 * makes the button go back, and initDatas sets the page to fit the screen's width, then loads the
 * address in the "url" extra. initDatas uses webView, so it needs connectLayouts to have run
 * first; onDestroy frees the WebView.
 */
package com.valsario.arabic.dictionary.Activities.Discover.level_2;

import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.R;

/**
 * A Discover article: the page of the "url" intent extra in a WebView, opened from the article
 * list or from a news push.
 */
public class DiscoverDetailActivity extends BaseActivity {

    private ImageButton ibBack;
    private WebView webView;

    @Override
    public void connectLayouts(ViewGroup overallView) {
        super.connectLayouts(overallView);
        setContentView(R.layout.activity_discover_detail);
        ibBack = findViewById(R.id.back_ib);
        webView = findViewById(R.id.webView);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void initDatas() {
        super.initDatas();
        WebSettings webSettings = webView.getSettings();
        // With the wide viewport below, the page lays out at its own width and is then zoomed out
        // to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView stays null if the layout was never connected, so it is only torn down when it
        // exists.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
