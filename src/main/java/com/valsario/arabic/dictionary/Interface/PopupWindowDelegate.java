/*
 * Word popup callbacks: show the popup for a word between top and bottom line bounds, request a
 * fuller explanation, and toggle collection with the clicked view.
 */
package com.valsario.arabic.dictionary.Interface;

import android.view.View;

public interface  PopupWindowDelegate {
    void popupWindow(String word, int lineTop, int lineBottom);
    void moreExplainIsClicked( String word, String meaning,String soundMark);
    void collectIsClicked(boolean isCollected, String word, String meaning, String soundMark,View v);
}
