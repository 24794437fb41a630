/*
 * Shows a vertical list of word rows and a next button that opens the completion screen. onCreate
 * binds the RecyclerView and button first, then sets up the list, then the click handlers, each
 * step using views the previous step found.
 */
package com.valsario.arabic.dictionary.Activities.reciting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.R;

import java.util.ArrayList;
import java.util.List;

public class RecitingWordDetailActivity extends BaseActivity {
    private RecyclerView mRecitingRv;
    /**
     * Backing list handed to the adapter; it starts empty and nothing here fills it, so the list
     * shows no rows.
     */
    private List<Integer> mData = new ArrayList<>();
    private BaseQuickAdapter<Integer, BaseViewHolder> mAdapter;
    private TextView next_tv;

    @Override
    protected void onCreate(
            @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciting_word_detail);
        initView();
        initData();
        initListener();
    }


    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecitingRv.setLayoutManager(linearLayoutManager);
        // Each row inflates item_reciting_word_detail_rv; convert leaves it as the layout defines
        // it.
        mAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(
                R.layout.item_reciting_word_detail_rv, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {

            }
        };
        mRecitingRv.setAdapter(mAdapter);

    }

    private void initListener() {
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        // The completion screen opens on top of this one, so finishing it brings the user back to
        // this list.
        next_tv.setOnClickListener(v -> startActivity(new Intent(mContext, RecitingWordDetailOnceFinishActivity.class)));
    }

    private void initView() {
        mRecitingRv = findViewById(R.id.reciting_rv);
        next_tv = findViewById(R.id.next_tv);
    }
}
