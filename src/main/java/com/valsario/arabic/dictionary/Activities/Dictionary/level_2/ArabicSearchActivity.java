/*
 * The page runs a live search: each text change calls search, which trims the keyword, asks
 * ArabicSearchHelper for matches, fills the list and shows a tip when nothing matched. If the
 * helper returns null, search shows a loading tip and posts itself again 300 ms later through the
 * shared main-thread handler and searchRunnable. Every new search and onDestroy first cancel that
 * pending retry, so after each search at most one retry is queued. In root mode typing does
 * nothing, and only the search button or the keyboard's search action opens the root dictionary.
 * Tapping a result opens WordDetailActivity with the word's text, meaning and sound mark.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_2;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.Dictionary.level_3.RootDictWordDetailActivity;
import com.valsario.arabic.dictionary.Activities.Dictionary.level_3.WordDetailActivity;
import com.valsario.arabic.dictionary.Beans.ArabicBean;
import com.valsario.arabic.dictionary.Modules.ArabicBracketHelper;
import com.valsario.arabic.dictionary.Modules.ArabicRemoveSymbolHelper;
import com.valsario.arabic.dictionary.Modules.ArabicSearchHelper;
import com.valsario.arabic.dictionary.Modules.TypefaceHelper;
import com.valsario.arabic.dictionary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search over the offline word list (ArabicSearchHelper) as the user types: Arabic with marks
 * matches exactly, without marks any form containing it, Chinese the meanings. A result opens its
 * word detail. Opened with "arabicSearch" = "root", the search opens the root dictionary instead.
 */
public class ArabicSearchActivity extends BaseActivity {

    private boolean isRootSearch;
    private EditText searchEt;
    private TextView tipTv;
    private BaseQuickAdapter<ArabicBean, BaseViewHolder> adapter;
    private final ArabicSearchHelper searchHelper = new ArabicSearchHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, because removeCallbacks only cancels posts of the same object; a
     * fresh lambda at each call would leave old retries queued.
     */
    private final Runnable searchRunnable = this::search;

    @Override
    public void connectLayouts(ViewGroup container) {
        super.connectLayouts(container);
        setContentView(R.layout.activity_arabic_search);
        searchEt = findViewById(R.id.search_et);
        tipTv = findViewById(R.id.search_tip_tv);
        Typeface arabicFont = TypefaceHelper.getTypeface(this, null);
        RecyclerView resultRv = findViewById(R.id.search_result_rv);
        resultRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<ArabicBean, BaseViewHolder>(R.layout.arabic_search_list_item, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, ArabicBean item) {
                // The word gets the blank characters of ArabicBracketHelper and the Arabic
                // typeface, while the meaning keeps the default font.
                helper.setText(R.id.search_item_word, ArabicBracketHelper.addBlankCharacterOfTheWord(item.getO()))
                        .setTypeface(R.id.search_item_word, arabicFont)
                        .setText(R.id.search_item_meaning, item.getM());
            }
        };
        resultRv.setAdapter(adapter);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        findViewById(R.id.back_ib).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.search_btn).setOnClickListener(v -> submit());
        // The keyboard's search key behaves like the search button; returning false for other
        // actions leaves them to the default handling.
        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submit();
                return true;
            }
            return false;
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In root mode the list is never filled, because a root is only looked up when the
                // user submits it.
                if (!isRootSearch) {
                    search();
                }
            }
        });
        adapter.setOnItemClickListener((a, view, position) -> {
            ArabicBean bean = adapter.getItem(position);
            Intent intent = new Intent(this, WordDetailActivity.class);
            intent.putExtra("request_word", bean.getO());
            intent.putExtra("request_word_meaning", bean.getM());
            intent.putExtra("request_word_sound_mark", bean.getP());
            startActivity(intent);
        });
    }

    @Override
    public void initDatas() {
        super.initDatas();
        // Only the exact extra "root" selects root mode; a missing or other value gives word
        // search.
        isRootSearch = "root".equals(getIntent().getStringExtra("arabicSearch"));
        searchEt.setHint(isRootSearch ? R.string.search_root_hint : R.string.search_word_hint);
    }

    private void submit() {
        String keyword = searchEt.getText().toString().trim();
        // In word mode submit just runs the search again. In root mode an empty keyword does
        // nothing, and anything else opens the root dictionary with the trimmed text.
        if (!isRootSearch) {
            search();
        } else if (!keyword.isEmpty()) {
            startActivity(new Intent(this, RootDictWordDetailActivity.class).putExtra("word_detail_root", keyword));
        }
    }

    private void search() {
        // Cancels a queued retry first, so an older retry cannot run after this newer search.
        handler.removeCallbacks(searchRunnable);
        String keyword = searchEt.getText().toString().trim();
        List<ArabicBean> result = new ArrayList<>();
        if (!keyword.isEmpty()) {
            // keepSymbol is true only when removing symbols changes the keyword, that is, when the
            // user typed marks; plain letters give false.
            boolean keepSymbol = !keyword.equals(ArabicRemoveSymbolHelper.removeSymbol(keyword));
            List<ArabicBean> found = searchHelper.getSearchResult(keyword, false, keepSymbol);
            if (found == null) {
                // the word list is still loading: try again shortly
                tipTv.setText(R.string.isLoading);
                tipTv.setVisibility(View.VISIBLE);
                handler.postDelayed(searchRunnable, 300);
                return;
            }
            result.addAll(found);
        }
        // An empty keyword leaves result empty, so clearing the box also clears the list.
        adapter.setNewData(result);
        tipTv.setText(R.string.no_query_result);
        // The no-result tip shows only for a non-empty keyword with no matches; an empty box hides
        // it.
        tipTv.setVisibility(!keyword.isEmpty() && result.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending retry so it cannot touch the views of a destroyed activity.
        handler.removeCallbacks(searchRunnable);
    }
}
