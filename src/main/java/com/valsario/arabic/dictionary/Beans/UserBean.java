/*
 * Holds one parsed reply split into data and error. Only getters exist and nothing here sets a
 * field, so any key absent from a reply leaves its field at the Java default: null for strings and
 * linked_types, 0 for state, invitation_code_status and code.
 */
package com.valsario.arabic.dictionary.Beans;

/**
 * Reply of the account endpoints (login, register, link account, activation…): data on success,
 * error with its code and message otherwise.
 */
public class UserBean {
    private Data data;
    private Error error;

    public Data getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public static class Data {
        private String id;
        private String name;
        private String f_user_id;
        private String device_id;
        private String secretkey;
        /** payState: 2 for a VIP. */
        private int state;
        private String status;
        private String end_time;
        /**
         * The getter returns this array itself, not a copy, so a caller changing its elements
         * changes this object.
         */
        private String[] linked_types;
        private String invitation_code;
        /**
         * This is an int, unlike the String invitation_code, and reads 0 when the reply omits it.
         */
        private int invitation_code_status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getF_user_id() {
            return f_user_id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getSecretkey() {
            return secretkey;
        }

        public int getState() {
            return state;
        }

        public String getStatus() {
            return status;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String[] getLinked_types() {
            return linked_types;
        }

        public String getInvitation_code() {
            return invitation_code;
        }

        public int getInvitation_code_status() {
            return invitation_code_status;
        }
    }

    public static class Error {
        /**
         * code is an int, so a reply without it reads 0 and a failure cannot be told apart from
         * code 0 by this field alone.
         */
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
