/*
 * Mutable holder for a paged list of history records, built like the other history beans with a
 * code, a message and a DataBean of rows. Here each row's RecordBean holds a from string, a to
 * string and a list of ResultBean entries, and each entry has its own engine, prompt and reply.
 * One row can therefore carry several replies, one per entry. A reader walks getData().getRows(),
 * then getRecord().getResult() for each row. The outer class implements Serializable, and all
 * fields are plain references that start null and are never validated.
 */
package com.valsario.arabic.dictionary.Activities.ai.bean;

import java.io.Serializable;
import java.util.List;

public class HistoryBean implements Serializable {
    private DataBean data;
    private String message;
    /**
     * Boxed, so a missing code is null and must be checked before unboxing.
     */
    private Integer code;

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Integer getCode() {
        return code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public static class DataBean {
        /**
         * total is stored apart from rows and is not derived from the list size.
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
             * createdAt is kept as an unparsed String.
             */
            private String createdAt;
            private Integer id;
            private RecordBean record;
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

            public static class RecordBean {
                /**
                 * from and to are free strings; no set of allowed values is enforced here.
                 */
                private String from;
                /**
                 * The result list may be null or empty, because nothing here guarantees at least
                 * one entry, so get(0) needs a size check first.
                 */
                private List<ResultBean> result;
                private String to;

                public String getFrom() {
                    return from;
                }

                public List<ResultBean> getResult() {
                    return result;
                }

                public String getTo() {
                    return to;
                }

                public void setFrom(String from) {
                    this.from = from;
                }

                public void setResult(List<ResultBean> result) {
                    this.result = result;
                }

                public void setTo(String to) {
                    this.to = to;
                }

                public static class ResultBean {
                    /**
                     * engine is an opaque string stored beside each prompt and reply. Two entries
                     * in the same result list can share a prompt and differ only in engine and
                     * reply.
                     */
                    private String engine;
                    private String prompt;
                    private String reply;

                    public String getEngine() {
                        return engine;
                    }

                    public String getPrompt() {
                        return prompt;
                    }

                    public String getReply() {
                        return reply;
                    }

                    public void setEngine(String engine) {
                        this.engine = engine;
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
}
