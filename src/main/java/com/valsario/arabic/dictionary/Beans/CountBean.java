package com.valsario.arabic.dictionary.Beans;

/**
 * Reply of get_ocr_count: {"data":{"count":N}}, the daily number of free recognitions and
 * translations.
 */
public class CountBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
