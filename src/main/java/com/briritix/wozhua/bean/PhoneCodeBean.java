/*
 * Only whether sending worked and a message come back; no field holds the code itself.
 */
package com.briritix.wozhua.bean;

/**
 * Result of login/send-code: status true when the code was sent.
 */
public class PhoneCodeBean {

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
