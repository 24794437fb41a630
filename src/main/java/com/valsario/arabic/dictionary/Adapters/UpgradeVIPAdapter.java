/*
 * Lists the VIP upgrade entries, one row per string. Every row shows its text next to the same
 * selected-version icon.
 */
package com.valsario.arabic.dictionary.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsario.arabic.dictionary.R;

public class UpgradeVIPAdapter extends BaseAdapter {
    private String[] arr;
    private LayoutInflater inflater;

    public UpgradeVIPAdapter(Context context, String[] arr) {
        this.arr = arr;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return arr.length;
    }

    public Object getItem(int position) {
        // Unlike the other list adapters here, this returns the string itself rather than the
        // position.
        return arr[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated each call and every row gets the same icon, so no row is marked
        // differently from the others.
        convertView = inflater.inflate(R.layout.upgrade_vip_listview_item, null);
        ((TextView) convertView.findViewById(R.id.textView)).setText(arr[position]);
        ((ImageView) convertView.findViewById(R.id.primary_iv)).setBackgroundResource(R.mipmap.primary_version_selected);
        return convertView;
    }
}
