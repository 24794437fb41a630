/*
 * Fills one pager page with two lists: a four-column grid of titles and a vertical list of content
 * rows. connectLayouts finds both RecyclerViews, and initDatas then fills the backing lists and
 * attaches layout managers and adapters, so initDatas needs connectLayouts to have run first. The
 * hosting pager passes in its position through setType before the fragment is shown.
 */
package com.valsario.arabic.dictionary.Activities.reciting.fragment;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valsario.arabic.dictionary.Activities.Basic.BaseFragment;
import com.valsario.arabic.dictionary.R;

import java.util.ArrayList;
import java.util.List;

public class RecitingStudyFragment extends BaseFragment {
    private RecyclerView tittle_rv;
    private int type = 0;
    private RecyclerView content_rv;
    private int res = R.layout.fragment_reciting_study;
    /**
     * Title and content items; both are fields and are never cleared, so each call to initDatas
     * appends five more entries to each.
     */
    private List<Integer> tittles = new ArrayList<>();
    private List<Integer> contents = new ArrayList<>();
    private BaseQuickAdapter<Integer, BaseViewHolder> tittleAdapter;
    private BaseQuickAdapter<Integer, BaseViewHolder> contentAdapter;


    @Override
    public void connectLayouts(ViewGroup rootView) {
        super.connectLayouts(rootView);
        tittle_rv = rootView.findViewById(R.id.tittle_rv);
        content_rv = rootView.findViewById(R.id.content_rv);
    }

    @Override
    public void initDatas() {
        super.initDatas();
        // Adds the values 0 to 4 to both lists, giving five items each.
        for (int i = 0; i < 5; i++) {
            tittles.add(i);
            contents.add(i);
        }
        // With four columns the five titles take two rows: items 0 to 3 fill the first row and
        // item 4 sits alone in the second.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        tittle_rv.setLayoutManager(gridLayoutManager);
        tittleAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(
                R.layout.item_reciting_fragmet_tittle, tittles) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {

            }
        };
        tittle_rv.setAdapter(tittleAdapter);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        content_rv.setLayoutManager(linearLayoutManager);
        contentAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(
                R.layout.item_reciting_fragmet_content, contents) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {

            }
        };
        content_rv.setAdapter(contentAdapter);


    }

    /**
     * Receives the page position, 0 to 5 from RecitingDetailStudyActivity, and stores it in type.
     */
    public void setType(int type) {
        this.type = type;
    }
}
