/*
 * Holds the translate reply with getters only. code is an Integer rather than an int, so it can be
 * null.
 */
package com.valsario.arabic.dictionary.Activities.ai.bean;

import java.util.List;

/**
 * Response of the translate endpoint: code, message and one reply per engine (chatgpt, google,
 * baidu) in data.result.
 */
public class TranslateBean {
    private Integer code;
    private String message;
    private DataBean data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * One ResultBean per engine, each pairing the engine's name with that engine's reply text.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            private String engine;
            private String reply;

            public String getEngine() {
                return engine;
            }

            public String getReply() {
                return reply;
            }
        }
    }
}
