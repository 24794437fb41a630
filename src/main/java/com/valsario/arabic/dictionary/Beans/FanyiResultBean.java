package com.valsario.arabic.dictionary.Beans;

import java.util.List;

/**
 * Reply of the translator (translate?api-version=3.0), a bare array wrapped as {"data": [...]}:
 * one entry per text sent, each with its translations (text and target language).
 */
public class FanyiResultBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private List<TranslationsBean> translations;

        public List<TranslationsBean> getTranslations() {
            return translations;
        }
    }

    public static class TranslationsBean {
        private String text;
        private String to;

        public String getText() {
            return text;
        }

        public String getTo() {
            return to;
        }
    }
}
