/*
 * Several forum calls share this type, so a result tells only the code and message, not which call
 * produced it.
 */
package com.briritix.wozhua.bean;

/**
 * Forum result without data (post_add, post_star, post_star_delete, read_post, add_report,
 * fcm_switch, edit_fcm_token). code 0 is success.
 */
public class NormalPostBean {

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
