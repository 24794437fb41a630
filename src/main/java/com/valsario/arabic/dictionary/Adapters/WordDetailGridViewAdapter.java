/*
 * Fills a word-detail grid with strings from an array, each passed through ArabicBracketHelper.
 * The caller decides how many cells to show.
 */
package com.valsario.arabic.dictionary.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Modules.ArabicBracketHelper;
import com.valsario.arabic.dictionary.R;

public class WordDetailGridViewAdapter extends BaseAdapter {
    private String[] arrs;
    /**
     * Cell count is passed separately from the array, so the grid can show only the first count
     * entries. It must not exceed arrs.length, or getView throws ArrayIndexOutOfBoundsException.
     */
    private int count;
    private Context context;
    private LayoutInflater inflater;

    public WordDetailGridViewAdapter(Context context, String[] arrs, int count) {
        this.context = context;
        this.arrs = arrs;
        this.count = count;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        return arrs[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated each call; convertView is not reused.
        convertView = inflater.inflate(R.layout.word_detail_grid_view_item, null);
        ((TextView) convertView.findViewById(R.id.gridview_tv)).setText(ArabicBracketHelper.addBlankCharacterOfTheWord(arrs[position]));
        return convertView;
    }
}
