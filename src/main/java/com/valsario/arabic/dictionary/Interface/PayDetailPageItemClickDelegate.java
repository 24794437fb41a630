/*
 * Callback that reports the position of the item clicked on a payment detail page.
 */
package com.valsario.arabic.dictionary.Interface;

public interface PayDetailPageItemClickDelegate {
    void itemClicked(int pos);
}
