/*
 * Acts as a menu screen: four rows each start another reciting screen, and the close icon finishes
 * this one. onCreate inflates the layout, binds the four rows in initView and then attaches click
 * handlers in initListener. That order matters, since the handlers are set on the fields initView
 * fills.
 */
package com.valsario.arabic.dictionary.Activities.reciting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.R;

public class RecitingWordActivity extends BaseActivity {
    private LinearLayout study_ll;
    private LinearLayout review_ll;
    private LinearLayout study_statistics_ll;
    private LinearLayout study_setting_ll;


    @Override
    protected void onCreate(
            @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciting_word);
        initView();
        initData();
        initListener();
    }


    private void initData() {
    }

    private void initListener() {
        // Study and review open the same detail screen with identical Intents and no extras, so
        // the detail screen gets no cue about which row was tapped.
        study_ll.setOnClickListener(v -> startActivity(new Intent(mContext, RecitingWordDetailActivity.class)));
        review_ll.setOnClickListener(v -> startActivity(new Intent(mContext, RecitingWordDetailActivity.class)));
        // The statistics row leads to the tabbed study screen and the settings row to the settings
        // screen; started activities stack on top, so their back buttons return here.
        study_statistics_ll.setOnClickListener(v -> startActivity(new Intent(mContext, RecitingDetailStudyActivity.class)));
        study_setting_ll.setOnClickListener(v -> startActivity(new Intent(mContext, RecitingDetailStudySettingActivity.class)));
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }


    private void initView() {
        study_ll = findViewById(R.id.study_ll);
        review_ll = findViewById(R.id.review_ll);
        study_statistics_ll = findViewById(R.id.study_statistics_ll);
        study_setting_ll = findViewById(R.id.study_setting_ll);
    }
}
