/*
 * Serves a fixed list of fragments to a ViewPager, with tab titles taken by position from the
 * discover_fragment_titles string array.
 */
package com.valsario.arabic.dictionary.Adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valsario.arabic.dictionary.R;

import java.util.List;

public class DiscoverPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private List fragmentLists;

    public DiscoverPagerAdapter(Context context, FragmentManager fm,List fragmentLists) {
        super(fm);
        this.context = context;
        this.fragmentLists = fragmentLists;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is raw, so every element must be a Fragment or this cast throws.
        return (Fragment) fragmentLists.get(position);
    }

    @Override
    public int getCount() {
        return fragmentLists.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title array must have at least as many entries as the fragment list, or a later page
        // throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.discover_fragment_titles)[position];
    }
}
