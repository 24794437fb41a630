/*
 * Shows word-detail entries as a two-level list. Level 0 rows hold a numbered entry with its text
 * and meaning, and level 1 rows hold a sample with its title and content. The item type each
 * entity reports picks the layout registered in the constructor, and convert casts the entity to
 * the matching bean. Every text goes through ArabicBracketHelper and gets the app typeface. Level
 * 0 rows can also report taps on their sound area through an optional callback.
 */
package com.valsario.arabic.dictionary.Adapters;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valsario.arabic.dictionary.App.MyApp;
import com.valsario.arabic.dictionary.Beans.Level0Item;
import com.valsario.arabic.dictionary.Beans.Level1Item;
import com.valsario.arabic.dictionary.Modules.ArabicBracketHelper;
import com.valsario.arabic.dictionary.Modules.TypefaceHelper;
import com.valsario.arabic.dictionary.R;

import java.util.List;

public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private static final String TAG = "ExpandableItemAdapter";

    public ExpandableItemAdapter(List<MultiItemEntity> data) {
        super(data);
        // These type constants must match what Level0Item and Level1Item report, or convert gets
        // the wrong layout or hits a bad cast.
        addItemType(TYPE_LEVEL_0, R.layout.word_detail_activity_item_2);
        addItemType(TYPE_LEVEL_1, R.layout.word_detail_activity_item_2_sample);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_0:
                final Level0Item level0Item = (Level0Item) item;
                // Sets the entry number, text and meaning in one chain.
                holder.setText(R.id.text_id_tv,String.valueOf(level0Item.position))
                        .setText(R.id.item_2_content, ArabicBracketHelper.addBlankCharacterOfTheWord(level0Item.title))
                        .setTypeface(R.id.item_2_content, TypefaceHelper.getTypeface(MyApp.app, null))
                        .setText(R.id.item_2_content_meaning, ArabicBracketHelper.addBlankCharacterOfTheWord(level0Item.content))
                        .setTypeface(R.id.item_2_content_meaning, TypefaceHelper.getTypeface(MyApp.app, null));
                // The listener is attached only if a callback exists at bind time. Rows bound
                // before setItemSoundClick was called get none until they are rebound.
                if (itemSoundClick != null) {
                    holder.getView(R.id.item_sound_rel).setOnClickListener(view -> {
                        // The index is looked up at tap time, so it follows the current data list
                        // after items are expanded or collapsed. It is -1 if the item is no longer
                        // in the list.
                        int index = getData().indexOf(item);
                        itemSoundClick.itemSound(holder.getView(R.id.item_sound), index);
                    });
                }
                break;
            case TYPE_LEVEL_1:
                // A sample row sets both its title and content with the same bracket handling and
                // typeface as level 0.
                final Level1Item level1Item = (Level1Item) item;
                holder.setText(R.id.item_2_sample_title, ArabicBracketHelper.addBlankCharacterOfTheWord(level1Item.title))
                        .setTypeface(R.id.item_2_sample_title, TypefaceHelper.getTypeface(MyApp.app, null))
                        .setText(R.id.item_2_sample_content, ArabicBracketHelper.addBlankCharacterOfTheWord(level1Item.content))
                        .setTypeface(R.id.item_2_sample_content, TypefaceHelper.getTypeface(MyApp.app, null));
                break;

            default:
        }
    }



    public interface ItemSoundClick {
        void itemSound(View view, int sel);
    }

    private ItemSoundClick itemSoundClick = null;

    public void setItemSoundClick(ItemSoundClick itemSoundClick) {
        this.itemSoundClick = itemSoundClick;
    }

    /**
     * Values stored by the constructor's addItemType calls and compared in convert's switch.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
}
