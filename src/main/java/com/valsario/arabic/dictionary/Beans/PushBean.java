package com.valsario.arabic.dictionary.Beans;

import java.util.ArrayList;

/**
 * Reply of tuwen/get_information for pushed words (type 1): data.items, each with the word, its
 * meaning, pronunciation, part of speech and publish date; error.code 10061 when there are no more.
 */
public class PushBean {
    private Data data;
    private Error error;

    public Data getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public static class Data {
        private ArrayList<Item> items;

        public ArrayList<Item> getItems() {
            return items;
        }
    }

    public static class Error {
        private int code;

        public int getCode() {
            return code;
        }
    }

    public static class Item {
        private String word;
        private String meaning;
        private String pronounce;
        private String part_of_speech;
        private String publish_date;

        public String getWord() {
            return word;
        }

        public String getMeaning() {
            return meaning;
        }

        public String getPronounce() {
            return pronounce;
        }

        public String getPart_of_speech() {
            return part_of_speech;
        }

        public String getPublish_date() {
            return publish_date;
        }
    }
}
