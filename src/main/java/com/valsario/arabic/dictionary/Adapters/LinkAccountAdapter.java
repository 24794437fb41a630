/*
 * Lists account types in a fixed order (phone, WeChat, QQ, Sina) and marks each one as linked or
 * not. The linked types are read from UserSettings on every getView. A linked row shows its state
 * label and has its container disabled, and an unlinked row hides the label and stays enabled.
 */
package com.valsario.arabic.dictionary.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;

public class LinkAccountAdapter extends BaseAdapter {
    private String[] arrays;
    private Context context;
    private LayoutInflater inflater;

    public LinkAccountAdapter(Context context, String[] arrays) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.arrays = arrays;
    }

    public int getCount() {
        return arrays.length;
    }

    public Object getItem(int position) {
        return getItemId(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        convertView = inflater.inflate(R.layout.link_account_activity_list_item, null);
        RelativeLayout linkContainerRL = convertView.findViewById(R.id.account_type_container_rl);
        TextView accountType = convertView.findViewById(R.id.account_type_label);
        TextView linkState = convertView.findViewById(R.id.link_state);
        accountType.setText(arrays[position]);
        // Matching below uses contains, so a type counts as linked if its name appears anywhere in
        // this string. For example, if the string contains "qq", row 2 shows as linked.
        String types = UserSettings.getLinkedTypes(context);
        // Rows are matched by position: 0 phone, 1 wechat, 2 qq, 3 sina. A fifth label or later
        // keeps the layout's default state.
        switch (position) {
            case 0:
                if (types.contains("phone")) {
                    linkState.setVisibility(View.VISIBLE);
                    // Disabling the container marks the linked row as not tappable, so the same
                    // account type can't be linked again from here.
                    linkContainerRL.setEnabled(false);
                    break;
                }
                linkState.setVisibility(View.GONE);
                linkContainerRL.setEnabled(true);
                break;
            case 1:
                if (types.contains("wechat")) {
                    linkState.setVisibility(View.VISIBLE);
                    linkContainerRL.setEnabled(false);
                    break;
                }
                linkState.setVisibility(View.GONE);
                linkContainerRL.setEnabled(true);
                break;
            case 2:
                if (types.contains("qq")) {
                    linkState.setVisibility(View.VISIBLE);
                    linkContainerRL.setEnabled(false);
                    break;
                }
                linkState.setVisibility(View.GONE);
                linkContainerRL.setEnabled(true);
                break;
            case 3:
                if (types.contains("sina")) {
                    linkState.setVisibility(View.VISIBLE);
                    linkContainerRL.setEnabled(false);
                    break;
                }
                linkState.setVisibility(View.GONE);
                linkContainerRL.setEnabled(true);
                break;
        }
        return convertView;
    }
}
