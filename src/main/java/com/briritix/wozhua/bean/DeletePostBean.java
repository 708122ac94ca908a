/*
 * Carries only a status code and a message, so a caller learns whether the post was deleted but
 * gets nothing else back.
 */
package com.briritix.wozhua.bean;

/**
 * Result of post_delete. code 0 is success.
 */
public class DeletePostBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
