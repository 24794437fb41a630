package com.valsario.arabic.dictionary.Activities.ai.bean;

/**
 * Response of the teach and composition endpoints: code, message and the reply with the prompt and
 * language it answers.
 */
public class CompositionBean {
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
        private String lang;
        private String prompt;
        private String reply;

        public String getLang() {
            return lang;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getReply() {
            return reply;
        }
    }
}
