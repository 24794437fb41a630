/*
 * Callback that asks the implementer to delete one history entry at the given list position.
 */
package com.valsario.arabic.dictionary.Interface;

public interface DeleteSingleHistory {
    void delete(int position);
}
