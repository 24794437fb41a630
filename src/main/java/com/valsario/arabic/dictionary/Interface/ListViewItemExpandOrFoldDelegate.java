/*
 * Callback pair that signals when a list item is expanded or folded.
 */
package com.valsario.arabic.dictionary.Interface;

public interface ListViewItemExpandOrFoldDelegate {
    void isExpand();
    void isFold();
}
