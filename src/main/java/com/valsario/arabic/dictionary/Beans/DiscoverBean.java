package com.valsario.arabic.dictionary.Beans;

import java.util.ArrayList;

/**
 * Reply of tuwen/get_information for articles (type 0): data.items, each with its title, publish
 * date, page URL and picture URL; error.code 10061 when there are no more.
 */
public class DiscoverBean {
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
        private String title;
        private String publish_date;
        private String content_url;
        private String image_url;

        public String getTitle() {
            return title;
        }

        public String getPublish_date() {
            return publish_date;
        }

        public String getContent_url() {
            return content_url;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
