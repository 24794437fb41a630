/*
 * Backs the scan history grid with a list of ScanHistoryBean that the caller supplies. Each item's
 * id is its position. getView reuses convertView when it has one, loads the bean's stored bytes
 * into the image with Glide, and shows the delete button according to isEdit. setEdit only changes
 * the flag and does not refresh the grid itself. The new mode appears once the items are drawn
 * again.
 */
package com.valsario.arabic.dictionary.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsario.arabic.dictionary.Activities.scan.ScanHistoryListActivity;
import com.valsario.arabic.dictionary.Beans.ScanHistoryBean;
import com.valsario.arabic.dictionary.Interface.DeleteSingleHistory;
import com.valsario.arabic.dictionary.R;

import java.util.List;

/**
 * The scan history grid: each item shows the crop kept with its scan. In edit mode each item also
 * shows a delete button, which hands its position to the DeleteSingleHistory callback.
 */
public class ScanhistoryAda extends BaseAdapter {

    private final ScanHistoryListActivity context;
    private final List<ScanHistoryBean> list;
    private boolean isEdit;
    private final DeleteSingleHistory deleteSingleHistory;

    public ScanhistoryAda(ScanHistoryListActivity context, List<ScanHistoryBean> list, boolean isEdit,
                          DeleteSingleHistory deleteSingleHistory) {
        this.context = context;
        // The list is held by reference, so the grid shows changes the caller makes to it once it
        // is refreshed.
        this.list = list;
        this.isEdit = isEdit;
        this.deleteSingleHistory = deleteSingleHistory;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item's id changes when an earlier item is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scan_history_grid_item, parent, false);
        }
        ImageView ivImg = convertView.findViewById(R.id.iv_img);
        TextView tvDelete = convertView.findViewById(R.id.tv_delete);
        Glide.with(context).load(list.get(position).getByteArray()).into(ivImg);
        tvDelete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // The click listener is set again on every bind. A recycled view therefore reports the
        // position it is showing now, not the one it was first made for.
        tvDelete.setOnClickListener(v -> deleteSingleHistory.delete(position));
        return convertView;
    }
}
