/*
 * Hosts the discover screen as a tab bar over a pager with two pages: the article list first and
 * the study list second. initDatas builds the pages and picks the first page from the stored push
 * type, so a pending push lands on the fragment that opens it. onCreateView sizes a spacer view to
 * the status bar height and returns the base class's root view.
 */
package com.valsario.arabic.dictionary.Activities.Discover.level_1;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valsario.arabic.dictionary.Activities.Basic.BaseFragment;
import com.valsario.arabic.dictionary.Adapters.DiscoverPagerAdapter;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment {

    private RelativeLayout fragmentContent;
    private TextView adapterUiLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void bindActions() {
        super.bindActions();

    }

    @Override
    public void connectLayouts(ViewGroup v) {
        super.connectLayouts(v);
        fragmentContent = v.findViewById(R.id.discover_fragment_content);
        adapterUiLayout = v.findViewById(R.id.adapter_ui_layout);
        tabLayout = v.findViewById(R.id.tablayout);
        viewPager = v.findViewById(R.id.viewpager);

    }

    /**
     * The order of the list fixes the page order: index 0 is the articles and index 1 is the study
     * list.
     */
    @Override
    public void initDatas() {
        super.initDatas();
        List<Fragment> list = new ArrayList<>();


        ArticleFragment articleFragment = new ArticleFragment();
        StudyFragment studyFragment = new StudyFragment();
        list.add(articleFragment);
        list.add(studyFragment);
        //绑定数据，创建adapter
        viewPager.setAdapter(new DiscoverPagerAdapter(getActivity(), getChildFragmentManager(), list));
        // A limit of 2 keeps both pages alive while the other is shown, so neither list is rebuilt
        // and refreshed again on a tab switch.
        viewPager.setOffscreenPageLimit(2);

        // Tabs are created from the pager adapter's pages, and selecting a tab or swiping keeps
        // the two in step.
        tabLayout.setupWithViewPager(viewPager);

        // An empty type or "news" selects the articles page. Any other stored type, such as
        // "word", selects the study page, whose onResume opens that push.
        String type = UserSettings.getPushType(getActivity());
        if (TextUtils.isEmpty(type) || "news".equals(type)) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cast requires adapterUiLayout to sit in a RelativeLayout. Its height becomes the
        // base class's statusBarHeight, so the content starts below the status bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adapterUiLayout.getLayoutParams();
        layoutParams.height = statusBarHeight;
        adapterUiLayout.setLayoutParams(layoutParams);
        return overallView;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("discover onResume");
    }


}
