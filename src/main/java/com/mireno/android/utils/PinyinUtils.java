/*
 * Converts a string to lowercase, toneless pinyin with pinyin4j; characters that have no pinyin
 * reading are copied through unchanged.
 */
package com.mireno.android.utils;

/**
 * 拼音转换工具类
 */
public class PinyinUtils {

    /** 中文字符 => 拼音串 */
    public static String toPinyin(String chinese){
        StringBuilder sb = new StringBuilder();
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);

        // A null input throws NullPointerException here.
        char[] chars = chinese.toCharArray();

        for(int i = 0; i < chars.length; i++){
            // Whitespace characters are dropped, so the syllables of separate words run together
            // in the result.
            if(Character.isWhitespace(chars[i])){

            } else {
                try {
                    String[] pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                    if(pinyins != null){
                        // A character with several readings contributes only the first one
                        // returned. A null array means the character has no Hanyu reading, such as
                        // a Latin letter or digit, and the character is appended as is.
                        sb.append(pinyins[0]);
                    } else{
                        sb.append(chars[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sb.append(chars[i]);
                }
            }
        }

        return sb.toString();
    }
}
