package com.valsario.arabic.dictionary.Beans;

/**
 * Reply of the payment verification endpoints: data.order_result tells whether the order is paid,
 * order_type is the VIP kind it gives and end_time when that ends; error.msg explains a failure.
 */
public class PayResultVerifyBean {
    private Data data;
    private Error error;

    public Data getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public static class Data {
        private boolean order_result;
        private int order_type;
        private String end_time;

        public boolean isOrder_result() {
            return order_result;
        }

        public int getOrder_type() {
            return order_type;
        }

        public String getEnd_time() {
            return end_time;
        }
    }

    public static class Error {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
