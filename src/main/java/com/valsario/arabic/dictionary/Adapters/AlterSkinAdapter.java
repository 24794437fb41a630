/*
 * Fills a grid of skin thumbnails, one cell per drawable id in the array. Each cell gets a badge
 * marking the first skin as the default and every other skin as VIP, plus a check mark on the
 * selected skin. The selected index starts unset and is read from the saved skin setting on the
 * first bind. After that it changes only through the SelectSkinDelegate callback. Cells are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.valsario.arabic.dictionary.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valsario.arabic.dictionary.Interface.SelectSkinDelegate;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;

public class AlterSkinAdapter extends BaseAdapter implements SelectSkinDelegate {
    private Context context;
    private LayoutInflater inflater;
    private Integer[] mThumbIds;
    private final int payState;
    /**
     * -1 means no selection yet; getView replaces it with the saved skin index the first time it
     * runs.
     */
    private int skinIdx = -1;

    public AlterSkinAdapter(Context context, Integer[] mThumbIds) {
        payState = UserSettings.getPayState(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mThumbIds = mThumbIds;
    }

    @Override
    public int getCount() {
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as a Long, not the thumbnail id.
        return getItemId(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A null convertView needs a fresh layout and holder; otherwise the holder stored in the
        // recycled view's tag is reused, so the lookups run once per view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.alter_skin_grid_view_item, null);
            viewHolder.iconIv = view.findViewById(R.id.alter_skin_gird_view_item_iv);
            viewHolder.defaultIv = view.findViewById(R.id.alter_skin_gird_view_item_status_defult_iv);
            viewHolder.selectedIv = view.findViewById(R.id.alter_skin_gird_view_item_status_selcted_iv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        viewHolder.iconIv.setBackgroundResource(mThumbIds[position]);
        // Only position 0 counts as the default skin; every later position gets the VIP badge.
        if (position == 0) {
            viewHolder.defaultIv.setBackgroundResource(R.mipmap.defult_skin);
        } else {
            viewHolder.defaultIv.setBackgroundResource(R.mipmap.vip_skin);
        }

        // No selection yet: fall back to the saved skin
        if (skinIdx < 0){
            skinIdx = UserSettings.getSkin(context);
        }
        // A recycled cell may still show the check mark from its earlier position, so both
        // branches set visibility explicitly.
        if (skinIdx == position) {
            viewHolder.selectedIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIv.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void selectedBgPisition(int idx) {
        // Stores the new index only; nothing is redrawn until the grid calls getView again, so the
        // caller must refresh the grid.
        skinIdx = idx;
    }

    private class ViewHolder {
        private ImageView defaultIv;
        private ImageView iconIv;
        private ImageView selectedIv;

        private ViewHolder() {
        }
    }
}
