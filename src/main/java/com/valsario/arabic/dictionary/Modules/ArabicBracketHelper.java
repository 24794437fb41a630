package com.valsario.arabic.dictionary.Modules;

import android.text.TextUtils;

/**
 * 在阿拉伯单词前后添加/去除从左到右标记(U+200E)
 */
public class ArabicBracketHelper {

    public static String addBlankCharacterOfTheWord(String m) {

        // Null or empty input gives "" rather than null.
        if (TextUtils.isEmpty(m)) return "";

        return "\u200E" + m + "\u200E";
    }

    public static String removeBlankCharactrOfTheWord(String m) {

        if (TextUtils.isEmpty(m)) return "";

        return m.replaceAll("\\u200E", "");
    }
}
