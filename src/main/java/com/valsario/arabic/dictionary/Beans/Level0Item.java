/*
 * Top-level row of an expandable list that holds Level1Item children through its base class and
 * reports the adapter's level-0 type and depth 0, so the adapter can pick this row's layout and
 * nesting.
 */
package com.valsario.arabic.dictionary.Beans;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valsario.arabic.dictionary.Adapters.ExpandableItemAdapter;

public class Level0Item  extends AbstractExpandableItem<Level1Item> implements MultiItemEntity {

    public String content;

    public String title;

    public int position;

    public Level0Item(int position, String title, String content){
        this.title = title;
        this.position = position;
        this.content = content;

    }

    @Override
    public int getItemType() {
        return ExpandableItemAdapter.TYPE_LEVEL_0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
