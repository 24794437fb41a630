package com.valsario.arabic.dictionary.Activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.Basic.BaseFragment;
import com.valsario.arabic.dictionary.Activities.Dictionary.level_1.DictionaryFragment;
import com.valsario.arabic.dictionary.Activities.Mine.level_1.MineFragment;
import com.valsario.arabic.dictionary.Activities.Discover.level_1.DiscoverFragment;
import com.valsario.arabic.dictionary.Activities.Translation.TranslationFragment;
import com.valsario.arabic.dictionary.Beans.ArabicBean;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Views.XieYDialog;

import java.util.List;

/**
 * Main screen: a bottom bar of tabs, each hosting one fragment. Tabs are switched with show and
 * hide, so each fragment keeps its state and gets onHiddenChanged. The fragments ask for
 * permissions through this activity, which passes the results on to the tab shown.
 */
public class MainActivity extends BaseActivity {

    /**
     * The word list, loaded by ArabicSearchHelper.
     */
    public static List<ArabicBean> beanLists;

    private TextView[] tabViews;
    private BaseFragment[] fragments;
    private int currentTab = -1;

    @Override
    public void connectLayouts(ViewGroup view) {
        super.connectLayouts(view);
        setContentView(R.layout.activity_main);
        tabViews = new TextView[]{findViewById(R.id.tab_dictionary),
                findViewById(R.id.tab_discover),
                findViewById(R.id.tab_translation),
                findViewById(R.id.tab_mine)};
    }

    @Override
    public void bindActions() {
        super.bindActions();
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(v -> showTab(index));
        }
    }

    @Override
    public void initDatas() {
        super.initDatas();
        fragments = new BaseFragment[]{tab(new DictionaryFragment(), "dictionary"),
                tab(new DiscoverFragment(), "discover"),
                tab(new TranslationFragment(), "translation"),
                tab(new MineFragment(), "mine")};
        // A stored push opens the Discover tab, whose pages open the pushed article or word.
        showTab(TextUtils.isEmpty(UserSettings.getPushType(this)) ? 0 : 1);
        // First start: the user agrees to the agreements before using the app, or leaves it.
        if (UserSettings.getIsFirst(this)) {
            XieYDialog consent = new XieYDialog(this).builder();
            consent.setCancel(v -> finish());
            consent.setSure(v -> {
            });
            consent.show();
        }
    }

    /**
     * The fragment for a tab, given its "type" argument; after a restart, the one the fragment
     * manager already holds under that type.
     */
    private BaseFragment tab(BaseFragment fragment, String type) {
        Fragment existing = getSupportFragmentManager().findFragmentByTag(type);
        if (existing instanceof BaseFragment) {
            return (BaseFragment) existing;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
            tabViews[i].setSelected(i == index);
        }
        BaseFragment fragment = fragments[index];
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment, fragment.getArguments().getString("type"));
        }
        transaction.commitNow();
        currentTab = index;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentTab >= 0) {
            fragments[currentTab].onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
