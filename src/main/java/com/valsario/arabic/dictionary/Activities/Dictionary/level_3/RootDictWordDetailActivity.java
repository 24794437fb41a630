/*
 * Shows the meaning of one word root on a page with a collapsing toolbar. onCreate sets up the
 * toolbar with an up arrow and reads two intent extras. It looks the root up through
 * RootDetailLoader, by numeric index when one is given and otherwise by the root word, and passes
 * the resulting map to setRootDetail, which fills the title and body text. The up arrow goes back.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Modules.RootDetailLoader;
import com.valsario.arabic.dictionary.Modules.TypefaceHelper;
import com.valsario.arabic.dictionary.R;

import java.util.Map;

/**
 * The activity of displaying the details of a word root
 */

public class RootDictWordDetailActivity extends BaseActivity {

    private String detailRoot;

    private CollapsingToolbarLayout collapsingToolbar;

    private TextView detail;

    /**
     * Loads a fixed remote image into the backdrop view with Glide.
     */
    private void loadBackdrop() {
        final ImageView imageView = findViewById(R.id.backdrop);
        Glide.with(this).load("https://www.google.com/images/branding/googlelogo/2x/googlelogo_color_272x92dp.png")
                .into(imageView);
    }

    /**
     * A null or empty map falls back to the root named in the intent, with the same suffix, and a
     * no-explanation text. For example, the map {"root":"X","meaning":"Y"} gives the title "X(لسان
     * العرب)" and the body text Y.
     */
    private void setRootDetail(Map<String, String> map) {
        if (map == null || map.size() <= 0) {
            collapsingToolbar.setTitle(detailRoot + "(لسان العرب)");
            detail.setText(R.string.no_word_root_explain);
        } else {
            String root = map.get("root");
            root = root + "(لسان العرب)";
            String meaning = map.get("meaning");
            if (collapsingToolbar != null) {
                collapsingToolbar.setTitle(root);
            }
            detail.setText(meaning);
        }
    }

    /**
     * Bind action
     */
    @Override
    public void bindActions() {
        super.bindActions();
    }

    /**
     * Initialization interface
     */
    @Override
    public void connectLayouts(ViewGroup container) {
        super.connectLayouts(container);
        setContentView(R.layout.activity_root_detail_page);
        detail = findViewById(R.id.root_dict_detail_label);
        // The typeface is set once here, so every text that setRootDetail assigns later renders in
        // it.
        detail.setTypeface(TypefaceHelper.getTypeface(this, null));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootDetailLoader rootDetailLoader = new RootDetailLoader(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_nomal);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Must be found before setRootDetail runs below, because the title is set on this view.
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        Intent intent = getIntent();
        detailRoot = intent.getStringExtra("word_detail_root");
        String rootIndex = intent.getStringExtra("root_dict_index");
        // The index extra takes priority over the word. Integer.valueOf throws
        // NumberFormatException on a non-numeric index. If both extras are empty, nothing is
        // loaded and the page keeps its layout defaults.
        if (!TextUtils.isEmpty(rootIndex)) {
            setRootDetail(rootDetailLoader.getRootDetail(Integer.valueOf(rootIndex)));
        } else if (!TextUtils.isEmpty(detailRoot)) {
            setRootDetail(rootDetailLoader.getRootDetailByWord(detailRoot));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, and returning true consumes the
        // click.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
