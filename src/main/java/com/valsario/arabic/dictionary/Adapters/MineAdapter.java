/*
 * Shows the "mine" menu as a list. Each row gets a label from the element's toString and an icon
 * from a fixed array chosen by position. The list can't be reused for other menus without matching
 * the icon order.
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

import java.util.List;

public class MineAdapter extends BaseAdapter {
    private List datas;
    /**
     * One icon per menu row in display order; there are eight, so rows 0 to 7 have icons.
     */
    private int[] itemIcons = new int[]{R.mipmap.shengciben, R.mipmap.recommend_icon, R.mipmap.feedback_icon, R.mipmap.about_icon, R.mipmap.invition_code_icon, R.mipmap.icon_yszc, R.mipmap.icon_fuxy, R.mipmap.del_account};
    private LayoutInflater inflater;

    public MineAdapter(Context context, List datas) {
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return getItemId(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated fresh each call; convertView is not reused.
        convertView = inflater.inflate(R.layout.mine_fragment_list_item, null);
        ImageView itemIcon = convertView.findViewById(R.id.mine_list_item_icon);
        TextView itemLabel = convertView.findViewById(R.id.mine_list_item_label);
        // The same as itemIcons[position] for positions 0 to 7. Later positions fall through and
        // keep the layout's default icon instead of throwing.
        switch (position) {
            case 0:
                itemIcon.setImageResource(itemIcons[0]);
                break;
            case 1:
                itemIcon.setImageResource(itemIcons[1]);
                break;
            case 2:
                itemIcon.setImageResource(itemIcons[2]);
                break;
            case 3:
                itemIcon.setImageResource(itemIcons[3]);
                break;
            case 4:
                itemIcon.setImageResource(itemIcons[4]);
                break;
            case 5:
                itemIcon.setImageResource(itemIcons[5]);
                break;
            case 6:
                itemIcon.setImageResource(itemIcons[6]);
                break;
            case 7:
                itemIcon.setImageResource(itemIcons[7]);
                break;
        }
        // Labels come from toString, so the list can hold any object type.
        itemLabel.setText(datas.get(position).toString());
        return convertView;
    }
}
