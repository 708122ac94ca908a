/*
 * Reports a boolean status and a message only, with no payload; OpenMatchBean and PhoneCodeBean
 * have the same shape as separate types.
 */
package com.briritix.wozhua.bean;

/**
 * Result of user/update-token.
 */
public class NormalBean {

    private boolean status;
    private String msg;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
