/*
 * Reverses a mixed string character by character for display. Chinese characters and symbols come
 * out in reverse order, with paired brackets mirrored, while each run of other characters, such as
 * Arabic, Latin or digits, keeps its own order. It walks the input from the end and appends each
 * Chinese character or symbol. Each other character is inserted just after the last such mark, or
 * at the front before any mark exists, which restores the run's original order.
 */
package com.valsario.arabic.dictionary.Modules;

import android.text.TextUtils;

public class ArabicStringReverseHelper {


    // 符号列表
    private static final String SYMBOLS = "[\\- (\\[【{《\"（［$@!|'）)“”,，.…．。：；:;、］\\]】}》%_+`\\s]*$";
    // 匹配中文字符
    private static final String CHINESE = "[\u4e00-\u9fa5]+";

    private static boolean matchChinese(String s) {

        return s.matches(CHINESE);
    }


    private static boolean matchSymbol(String s) {

        return s.matches(SYMBOLS);
    }

    /**
     * Swaps each opening bracket or curly quote with its partner and back, so mirrored text keeps
     * pairs balanced; for example, '(' becomes ')'. The straight double quote maps to itself, and
     * any other string comes back unchanged.
     */
    private static String replaceSymbol(String s) {

        if (s.matches("\\(")) { // (
            return s.replace(s, ")");

        } else if (s.matches("\\[")) { // [
            return s.replace(s, "]");

        } else if (s.matches("【")) {
            return s.replace(s, "】");

        } else if (s.matches("\"")) {
            return s.replace(s, "\"");

        } else if (s.matches("\\{")) { // {
            return s.replace(s, "}");

        } else if (s.matches("\\]")) {
            return s.replace(s, "[");

        } else if (s.matches("\\)")) {
            return s.replace(s, "(");

        } else if (s.matches("】")) {
            return s.replace(s, "【");

        } else if (s.matches("\\}")) {
            return s.replace(s, "{");

        } else if (s.matches("《")) {
            return s.replace(s, "》");

        } else if (s.matches("》")) {
            return s.replace(s, "《");

        } else if (s.matches("（")) {
            return s.replace(s, "）");

        } else if (s.matches("）")) {
            return s.replace(s, "（");

        } else if (s.matches("［")) {
            return s.replace(s, "］");

        } else if (s.matches("］")) {
            return s.replace(s, "［");

        } else if (s.matches("”")) {
            return s.replace(s, "“");

        } else if (s.matches("“")) {
            return s.replace(s, "”");
        }

        return s;
    }


    public static String reverse(String s) {

        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(s))
            return "";

        // 匹配标记位置
        // -1 until the first Chinese character or symbol is added
        int positionMark = -1;

        // 转换成字符
        char[] chars = s.toCharArray();
        StringBuilder buf = new StringBuilder(chars.length);

        // 遍历排序
        for (int i = chars.length - 1; i >= 0; i--) {

            String currentString = s.charAt(i) + "";
            // Every character processed adds exactly one to buf, so indexValue equals buf's
            // current length. That is the slot where an appended character lands.
            int indexValue = (chars.length - 1) - i;

            boolean isChinese = matchChinese(currentString);
            boolean isSymbol = matchSymbol(currentString);

            if (!isChinese && !isSymbol) {

                // positionMark is an index in buf, so it stays below chars.length.
                if (positionMark == chars.length) {

                    buf.append(currentString);

                } else if (positionMark == -1) {

                    // Before any mark, each character goes to the front. A run read backwards as
                    // z, y, x rebuilds as "xyz".
                    buf.insert(0, currentString);
                } else {

                    // Each earlier character is inserted in the same slot, ahead of later ones.
                    // "ab中" becomes "中", then "中b", then "中ab".
                    buf.insert(positionMark + 1, currentString);
                }
            } else {

                // 如果匹配到符号则替换符号
                if (isSymbol) {

                    buf.append(replaceSymbol(currentString));

                } else {

                    buf.append(currentString);
                }
                // The mark moves to this character's slot, so the next run starts right after it.
                positionMark = indexValue;
            }
        }

        return buf.toString();
    }

}
