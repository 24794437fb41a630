package com.valsario.arabic.dictionary.Interface;

import android.view.View;

public interface  PopupWindowDelegate {
    void popupWindow(String chWord, int scrW, int scrH);
    void moreExplainIsClicked( String originalWord, String word,String rootMeaning);
    /**
     * The clicked View is passed in so the handler can update that view directly.
     */
    void collectIsClicked(boolean isChecked, String cnWord, String optional, String hflnWord,View v);
}
