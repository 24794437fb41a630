/*
 * Shows the reciting learning layout and gives it one action: tapping imgBack finishes the
 * activity. initView and initData have no body, so the screen holds no state.
 */
package com.valsario.arabic.dictionary.Activities.reciting;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.R;

public class RecitingLearningActivity extends BaseActivity {

    @Override
    protected void onCreate(
            @Nullable
                    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciting_learning);
        initView();
        initData();
        initListener();
    }


    private void initData() {
    }

    private void initListener() {
        // Relies on setContentView having run first, since imgBack is looked up in the inflated
        // layout.
        findViewById(R.id.imgBack).setOnClickListener(v->finish());
    }


    private void initView() {
    }
}
