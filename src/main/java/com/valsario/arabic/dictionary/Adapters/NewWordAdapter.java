package com.valsario.arabic.dictionary.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Beans.NewWordBean;
import com.valsario.arabic.dictionary.Modules.ArabicBracketHelper;
import com.valsario.arabic.dictionary.Modules.TypefaceHelper;
import com.valsario.arabic.dictionary.R;

import java.util.List;

public class NewWordAdapter extends BaseAdapter {

    /**
     * Translations are visible by default.
     */
    private boolean translationLabelShow = true;

    private Context context;
    private LayoutInflater inflater;
    private List<NewWordBean.DataBean.WordsBean> mapList;

    public NewWordAdapter(Context context, List<NewWordBean.DataBean.WordsBean> mapList) {
        this.context = context;
        this.mapList = mapList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemId(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, and convertView is never reused.
        convertView = inflater.inflate(R.layout.new_word_activity_list_item, null);
        NewWordBean.DataBean.WordsBean map = mapList.get(position);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView word = (TextView) convertView.findViewById(R.id.word);
        TextView translation = (TextView) convertView.findViewById(R.id.translation);
        TextView view_line = (TextView) convertView.findViewById(R.id.view_line);
        String times = map.getC_time();
        String words = map.getWord();
        // For parts p0 and p1 the label reads "p1/p0". A time without "-" throws
        // ArrayIndexOutOfBoundsException.
        String[] split = times.split("-");
        date.setText(split[1] + "/" + split[0]);
        word.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(words));
        word.setTypeface(TypefaceHelper.getTypeface(context, null));
        translation.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(map.getTranslation()));
        translation.setVisibility(translationLabelShow ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public void setTranslationLabelShow(boolean translationLabelShow) {
        // Applies to every row. The notifyDataSetChanged below rebinds the visible rows so they
        // pick it up.
        this.translationLabelShow = translationLabelShow;

        notifyDataSetChanged();
    }
}
