/*
 * Carries a reply's tag, numeric code, message and optional data object; SUCCESS_CODE names 200 as
 * the success value, but nothing here compares code against it.
 */
package com.mireno.android.model;

/** 响应 */
public class Response {
    /**
     * 成功响应码
     */
    public static final int SUCCESS_CODE = 200;
    /**
     * 标签
     */
    public String tag;
    /** 响应码(200) */
    public int code;
    /** 响应信息 */
    public String msg;
    /** 响应数据 */
    public Object data;

    /**
     * Leaves data null; the four-argument constructor is the one that attaches a payload.
     */
    public Response(String tag, int code, String msg) {
        this.tag = tag;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "tag : " + tag + ", " +
                "code : " + code + ", " +
                "msg : " + msg + ", " +
                "data : " + data;
    }

    public Response(String tag, int code, String msg, Object data) {
        this.tag = tag;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
