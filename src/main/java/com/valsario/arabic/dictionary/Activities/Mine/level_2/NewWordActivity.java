/*
 * Lists the saved words. initDatas reads every record of the new_word table through
 * WordRecordLoader and converts each one into the WordsBean the adapter shows. The ListView is
 * then given a new NewWordAdapter over that copied list. The back button only calls onBackPressed.
 */
package com.valsario.arabic.dictionary.Activities.Mine.level_2;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Adapters.NewWordAdapter;
import com.valsario.arabic.dictionary.Beans.ArabicBean;
import com.valsario.arabic.dictionary.Beans.NewWordBean;
import com.valsario.arabic.dictionary.Modules.WordRecordLoader;
import com.valsario.arabic.dictionary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 生词本: the words saved from the word popup (table new_word of UserData.db, through
 * WordRecordLoader), newest first.
 */
public class NewWordActivity extends BaseActivity {
    private static final String WORD_TABLE = "new_word";
    private ImageButton ibBack;
    private ListView listView;

    @Override
    public void connectLayouts(ViewGroup view) {
        super.connectLayouts(view);
        setContentView(R.layout.activity_new_word);
        ibBack = findViewById(R.id.back_ib);
        listView = findViewById(R.id.new_word_list_view);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void initDatas() {
        super.initDatas();
        List<NewWordBean.DataBean.WordsBean> words = new ArrayList<>();
        // Only the written form (getO), the meaning (getM) and the date are carried over. The
        // soundmark and the other fields of ArabicBean do not reach the list.
        for (ArabicBean bean : new WordRecordLoader(this).getNewWordList(true, WORD_TABLE)) {
            words.add(new NewWordBean.DataBean.WordsBean(bean.getO(), bean.getM(), bean.getDate()));
        }
        // The adapter gets the copied list, built anew each time initDatas runs.
        listView.setAdapter(new NewWordAdapter(this, words));
    }
}
