package com.valsario.arabic.dictionary.Modules;

/**
 * <P>去除符号
 */
public class ArabicRemoveSymbolHelper {

    /**
     * word must not be null. Each entry is a single character, so removing one cannot join others
     * into a new match, and the order of the list does not matter.
     */
    public static String removeSymbol(String word) {

        String[] symbols = {
                "\u0653",
                "\u0670",
                "\u064e",
                "\u0650",
                "\u064f",
                "~",
                "\u0652",
                "\u064b",
                "\u064d",
                "\u064c",
                "\u0651",
                "\u0640"
        };

        for (String symbol : symbols) {

            if (word.contains(symbol)) {

                word = word.replace(symbol, "");
            }
        }
        return word;
    }

}
