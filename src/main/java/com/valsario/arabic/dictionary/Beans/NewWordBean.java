package com.valsario.arabic.dictionary.Beans;

/**
 * Word book entries as NewWordAdapter lists them: the word, its translation and the day it was
 * saved (c_time, yyyy-MM-dd). NewWordActivity makes them from the words saved on this device.
 */
public class NewWordBean {

    public static class DataBean {

        public static class WordsBean {
            private String word;
            private String translation;
            private String c_time;

            public WordsBean(String word, String translation, String c_time) {
                this.word = word;
                this.translation = translation;
                this.c_time = c_time;
            }

            public String getWord() {
                return word;
            }

            public String getTranslation() {
                return translation;
            }

            public String getC_time() {
                return c_time;
            }
        }
    }
}
