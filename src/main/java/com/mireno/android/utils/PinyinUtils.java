package com.mireno.android.utils;

/**
 * 拼音转换工具类
 */
public class PinyinUtils {

    /** 中文字符 => 拼音串 */
    public static String toPinyin(String cc){
        StringBuilder sb = new StringBuilder();
        f.a.a.a.b_2 format = new f.a.a.a.b_2();
        format.a(f.a.a.a.a_2.a);
        format.a(f.a.a.a.c_2.b);

        char[] arr = cc.toCharArray();

        for(int i = 0; i < arr.length; i++){
            // Whitespace is dropped, so "中 文" gives the same result as "中文".
            if(Character.isWhitespace(arr[i])){

            } else {
                try {
                    String[] langs = f.a.a.e_2.a(arr[i], format);
                    if(langs != null){
                        // Only the first entry is used; on null or an exception the character
                        // itself is appended.
                        sb.append(langs[0]);
                    } else{
                        sb.append(arr[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sb.append(arr[i]);
                }
            }
        }

        return sb.toString();
    }
}
