/*
 * Shows a screen of six tabs over a ViewPager, each page a RecitingStudyFragment. onCreate first
 * looks up the tab bar and pager, then builds the adapter and links the tab bar to it, and finally
 * wires the back button; initTab needs initView to have run, or the pager is null. Tab titles and
 * page count both come from the tabs array, so adding a label adds a page.
 */
package com.valsario.arabic.dictionary.Activities.reciting;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.reciting.fragment.RecitingStudyFragment;
import com.valsario.arabic.dictionary.R;

public class RecitingDetailStudyActivity extends BaseActivity {

    /**
     * Page labels in page order; the array length is the page count.
     */
    private final String[] tabs = new String[]{"我的", "考研", "大学", "外贸", "留学", "其他"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    @Override
    protected void onCreate(
            @Nullable
                    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciting_detail_study);
        initView();
        initData();
        initListener();
    }


    private void initData() {
        initTab();
    }

    private void initListener() {
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
    }


    private void initTab() {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter asks for a page only when no fragment exists yet for that
                // position; each new page gets the argument "type" = "reciting" and its position,
                // 0 to 5, through setType.
                Bundle bundle = new Bundle();
                RecitingStudyFragment fragment = new RecitingStudyFragment();
                bundle.putString("type", "reciting");
                fragment.setArguments(bundle);
                fragment.setType(position);
                return fragment;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];

            }
        });
        // setupWithViewPager creates the tabs from the adapter's page titles, so it must come
        // after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }


    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
    }
}
