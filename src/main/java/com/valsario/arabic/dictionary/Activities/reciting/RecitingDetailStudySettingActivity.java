/*
 * Shows the study settings layout; its only behavior is the back button, which closes the screen
 * and returns to the one that started it.
 */
package com.valsario.arabic.dictionary.Activities.reciting;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.R;

public class RecitingDetailStudySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(
            @Nullable
                    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciting_detail_study_setting);
        initView();
        initData();
        initListener();
    }


    private void initData() {
    }

    private void initListener() {
        // Runs after setContentView in onCreate, because imgBack is looked up in the inflated
        // layout.
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
    }


    private void initView() {
    }
}
