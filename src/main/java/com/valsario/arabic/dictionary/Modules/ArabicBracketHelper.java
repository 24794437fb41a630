/*
 * Wraps a word in a left-to-right mark (U+200E) on each side, or strips every such mark from it.
 * Null or empty input gives an empty string.
 */
package com.valsario.arabic.dictionary.Modules;

import android.text.TextUtils;

/**
 * 在阿拉伯单词前后添加/去除从左到右标记(U+200E)
 */
public class ArabicBracketHelper {

    public static String addBlankCharacterOfTheWord(String word) {

        if (TextUtils.isEmpty(word)) return "";

        return "\u200E" + word + "\u200E";
    }

    public static String removeBlankCharactrOfTheWord(String word) {

        if (TextUtils.isEmpty(word)) return "";

        return word.replaceAll("\\u200E", "");
    }
}
