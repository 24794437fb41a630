/*
 * Callback that reports the position of the background chosen as the skin.
 */
package com.valsario.arabic.dictionary.Interface;

public interface SelectSkinDelegate {

    void selectedBgPisition(int pos);
}
