/*
 * Replacement for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), whose 2.x API
 * is not served: a list item that reports its view type.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
