/*
 * Shows the completion layout after a word list is done; the back icon and the finish button both
 * close it, returning to the screen that started it, such as RecitingWordDetailActivity.
 */
package com.valsario.arabic.dictionary.Activities.reciting;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.R;

public class RecitingWordDetailOnceFinishActivity extends BaseActivity {

    @Override
    protected void onCreate(
            @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciting_detail_once_finish);
        initView();
        initData();
        initListener();
    }


    private void initData() {
    }

    private void initListener() {
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        // Both handlers do the same thing, so either control ends the screen.
        findViewById(R.id.finish_tv).setOnClickListener(v -> finish());
    }


    private void initView() {
    }
}
