package com.valsario.arabic.dictionary.Beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valsario.arabic.dictionary.Adapters.ExpandableItemAdapter;

/**
 * Child row of a Level0Item: an example, its Arabic text in title and its translation in content.
 */
public class Level1Item implements MultiItemEntity {

    public String title;

    public String content;

    public Level1Item(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public int getItemType() {
        return ExpandableItemAdapter.TYPE_LEVEL_1;
    }
}
