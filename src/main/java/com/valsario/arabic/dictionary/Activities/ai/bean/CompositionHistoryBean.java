/*
 * Mutable holder for a paged list of composition records. An outer envelope carries a status code,
 * a message and a DataBean, and each of its rows wraps one RecordBean with a prompt, a reply and
 * lang, length and level values. There are only getters and setters, so every field starts null
 * and nothing is checked or derived. Callers walk getData().getRows().get(i).getRecord() and must
 * test each step for null. The shape matches StudyHistoryBean field for field.
 */
package com.valsario.arabic.dictionary.Activities.ai.bean;

import java.util.List;

public class CompositionHistoryBean {
    /**
     * Boxed Integer, so an absent code reads as null, and unboxing it into an int comparison
     * throws NullPointerException.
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
        /**
         * rows and total are set separately, and nothing keeps total equal to rows.size(). A null
         * or empty rows list says nothing about total.
         */
        private List<RowsBean> rows;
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
             * createdAt stays a raw String; no date parsing happens here.
             */
            private String createdAt;
            private Integer id;
            private RecordBean record;
            /**
             * scene and session are kept exactly as given; nothing in this class groups or filters
             * rows by them.
             */
            private String scene;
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
             * One prompt and reply pair plus its lang, length and level values, with no list of
             * alternatives, unlike the RecordBean in HistoryBean.
             */
            public static class RecordBean {
                private String lang;
                /**
                 * length and level are boxed here, unlike the int fields of SettingBean, so a
                 * record without them returns null rather than 0.
                 */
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
