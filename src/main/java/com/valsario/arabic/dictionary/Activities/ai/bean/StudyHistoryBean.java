/*
 * Mutable holder for a paged list of study records, identical in shape to CompositionHistoryBean.
 * A code and a message wrap a DataBean whose rows carry id, createdAt, scene, session and user_id
 * beside one RecordBean of lang, length, level, prompt and reply. Only getters and setters exist,
 * so fields stay null until set and no value is checked. A reader has to test data, rows and
 * record for null before using them.
 */
package com.valsario.arabic.dictionary.Activities.ai.bean;

import java.util.List;

public class StudyHistoryBean {
    /**
     * A null code means none was set, so compare with equals or check for null before unboxing.
     */
    private Integer code;
    private DataBean data;
    private String message;

    public Integer getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataBean {
        private List<RowsBean> rows;
        /**
         * total is kept beside rows rather than computed from it, so it can hold any count.
         */
        private Integer total;

        public List<RowsBean> getRows() {
            return rows;
        }

        public Integer getTotal() {
            return total;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        public void setTotal(Integer total) {
            this.total = total;
        }

        public static class RowsBean {
            /**
             * The timestamp stays the raw String it was set with.
             */
            private String createdAt;
            private Integer id;
            private RecordBean record;
            private String scene;
            /**
             * session and scene are opaque strings here; no grouping or filtering by them happens
             * in this class.
             */
            private String session;
            private String user_id;

            public String getCreatedAt() {
                return createdAt;
            }

            public Integer getId() {
                return id;
            }

            public RecordBean getRecord() {
                return record;
            }

            public String getScene() {
                return scene;
            }

            public String getSession() {
                return session;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setCreatedAt(String createdAt) {
                this.createdAt = createdAt;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public void setRecord(RecordBean record) {
                this.record = record;
            }

            public void setScene(String scene) {
                this.scene = scene;
            }

            public void setSession(String session) {
                this.session = session;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            /**
             * A single prompt and reply pair. lang, length and level are boxed, so absent ones
             * read as null instead of the 0 that a SettingBean int would give.
             */
            public static class RecordBean {
                private String lang;
                private Integer length;
                private Integer level;
                private String prompt;
                private String reply;

                public String getLang() {
                    return lang;
                }

                public Integer getLength() {
                    return length;
                }

                public Integer getLevel() {
                    return level;
                }

                public String getPrompt() {
                    return prompt;
                }

                public String getReply() {
                    return reply;
                }

                public void setLang(String lang) {
                    this.lang = lang;
                }

                public void setLength(Integer length) {
                    this.length = length;
                }

                public void setLevel(Integer level) {
                    this.level = level;
                }

                public void setPrompt(String prompt) {
                    this.prompt = prompt;
                }

                public void setReply(String reply) {
                    this.reply = reply;
                }
            }
        }
    }
}
