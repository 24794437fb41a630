/*
 * Lists saved vocabulary words. Each row shows a short date taken from the saved timestamp, the
 * word in the app typeface and its translation. Both texts go through ArabicBracketHelper. One
 * flag shared by all rows hides or shows every translation at once, so a list can be used for
 * self-testing.
 */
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
     * Shared by every row; it starts true, so translations are shown until
     * setTranslationLabelShow(false).
     */
    private boolean translationLabelShow = true;

    private Context context;
    private LayoutInflater inflater;
    private List<NewWordBean.DataBean.WordsBean> wordList;

    public NewWordAdapter(Context context, List<NewWordBean.DataBean.WordsBean> wordList) {
        this.context = context;
        this.wordList = wordList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return wordList.size();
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
        // Always inflates a new row; convertView is not recycled.
        convertView = inflater.inflate(R.layout.new_word_activity_list_item, null);
        NewWordBean.DataBean.WordsBean entry = wordList.get(position);
        TextView date = convertView.findViewById(R.id.date);
        TextView word = convertView.findViewById(R.id.word);
        TextView translation = convertView.findViewById(R.id.translation);
        TextView view_line = convertView.findViewById(R.id.view_line);
        String savedDate = entry.getC_time();
        String wordText = entry.getWord();
        // The first two dash-separated fields are swapped with a slash between them. For example,
        // "x-y-z" shows as "y/x". A value with no dash throws ArrayIndexOutOfBoundsException at
        // split[1].
        String[] split = savedDate.split("-");
        date.setText(split[1] + "/" + split[0]);
        word.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(wordText));
        word.setTypeface(TypefaceHelper.getTypeface(context, null));
        translation.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(entry.getTranslation()));
        // Set on every bind, so flipping the flag takes effect on each row as it is redrawn.
        translation.setVisibility(translationLabelShow ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * notifyDataSetChanged makes every visible row rebind, so all translations appear or disappear
     * together.
     */
    public void setTranslationLabelShow(boolean translationLabelShow) {
        this.translationLabelShow = translationLabelShow;

        notifyDataSetChanged();
    }
}
