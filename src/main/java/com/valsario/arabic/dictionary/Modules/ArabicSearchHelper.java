/*
 * Searches the shared word list in MainActivity.beanLists and chooses the match rule from the
 * keyword's script and the two flags. When that list is null or empty and
 * MyApp.isDataLoadingCompleted is false, it starts a thread that decrypts the word asset through
 * DecryptFactory and parses it with Gson into that list. The thread then clears the flag. That
 * call returns null, so results appear only on a later search once the list is filled.
 */
package com.valsario.arabic.dictionary.Modules;

import android.text.TextUtils;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import com.valsario.arabic.dictionary.Activities.MainActivity;
import com.valsario.arabic.dictionary.App.MyApp;
import com.valsario.arabic.dictionary.Beans.ArabicBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 单词搜索帮助
 */

public class ArabicSearchHelper {
    /**
     * Holds the loader thread from its start until its run nulls it.
     */
    private Thread thread;


    /**
     * Gets the key from DecryptFactory for the app context, then returns the named asset's
     * decrypted text.
     */
    private String getAssetsContent (String filename) {

        // 解密字符串
        DecryptFactory factory = DecryptFactory.getInstance();
        String key = factory.getKey(MyApp.getInstance());
        return factory.decrypt(MyApp.getInstance(), key, filename);

    }


    public List<ArabicBean> getSearchResult(final String keyword, boolean exactly, boolean keepSymbol) {

        // A null or empty keyword returns null, the same value as the no-data case.
        if (TextUtils.isEmpty(keyword))
            return null;

        // Unless keepSymbol is set, the marks listed in ArabicRemoveSymbolHelper are stripped
        // first.
        String key = keepSymbol ? keyword : ArabicRemoveSymbolHelper.removeSymbol(keyword);

        // Each pattern must cover the whole keyword. A mixed or Latin keyword matches neither and
        // falls through to the non-Chinese rules.
        boolean matchAr = key.matches("[\u0600-\u06ff]+");
        boolean matchCN = key.matches("[\u4e00-\u9fa5]+");

        // 如果数据已经初始化完成
        List<ArabicBean> beans = MainActivity.beanLists;
        if (beans != null && beans.size() > 0) {

            // A pure Chinese keyword is matched as a substring of getM, only on beans whose getB
            // is empty.
            if (!matchAr && matchCN) {

                // 全中文搜索
                return Stream.of(beans)
                        .filter(arabicBean -> TextUtils.isEmpty(arabicBean.getB()) && arabicBean.getM().contains(key))
                        .toList();

            } else {

                // keepSymbol takes precedence over exactly: the unstripped keyword must equal getO
                // in full.
                if (keepSymbol) {

                    // 包括特殊符号时需要完全等于
                    return Stream.of(beans)
                            .filter(arabicBean -> key.equals(arabicBean.getO()))
                            .toList();
                }

                // The stripped keyword must equal getR exactly.
                if (exactly) {

                    return Stream.of(beans)
                            .filter(arabicBean -> key.equals(arabicBean.getR()))
                            .toList();
                }

                // Two or more characters match as a substring of getF. A single character falls to
                // the prefix test on getO below.
                if (key.length() > 1) {

                    return Stream.of(beans)
                            .filter(arabicBean -> arabicBean.getF().contains(key))
                            .toList();
                }

                // 开头相等搜索
                return Stream.of(beans)
                        .filter(arabicBean -> arabicBean.getO().startsWith(key))
                        .toList();
            }

        } else {

            // While a load runs the flag is true, so no second thread starts. If the parsed list
            // is still empty, the flag is false again and every search starts a new load.
            if (!MyApp.isDataLoadingCompleted) {

                System.out.println("search helper lists is null");
                thread = new Thread() {

                    /**
                     * When an object implementing interface <code>Runnable</code> is used
                     * to create a thread, starting the thread causes the object's
                     * <code>run</code> method to be called in that separately executing
                     * thread.
                     * <p>
                     * The general contract of the method <code>run</code> is that it may
                     * take any action whatsoever.
                     *
                     * @see Thread#run()
                     */
                    @Override
                    public void run() {

                        // The flag is true from thread.start below until run ends, so a search
                        // arriving then starts no second load.
                        String text = getAssetsContent("word_json_zh.nm");
                        Type type = new TypeToken<ArrayList<ArabicBean>>(){}.getType();
                        Gson gson = new Gson();
                        // An empty list is assigned before parsing. A search made meanwhile finds
                        // size 0 with the flag still true, so it returns null and starts nothing.
                        MainActivity.beanLists = new ArrayList<>();
                        MainActivity.beanLists = gson.fromJson(text, type);

                        // This runs inside run, so thread is the current thread and isAlive is
                        // true here. Both branches end with the field nulled.
                        if (thread.isAlive()) {

                            thread.interrupt();
                            thread = null;
                        } else {

                            thread = null;
                        }

                        // Clearing the flag lets a later search start a new load if the list is
                        // still empty.
                        MyApp.isDataLoadingCompleted = false;
                    }
                };

                MyApp.isDataLoadingCompleted = true;
                thread.start();

            }
        }

        // Returned when the list has no data, whether or not this call started a load.
        return null;
    }
}
