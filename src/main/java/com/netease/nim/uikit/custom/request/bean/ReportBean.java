/*
 * Response holder with only status and msg; status is false unless the response sets it.
 */
package com.netease.nim.uikit.custom.request.bean;

/**
 * Result of report/submit.
 */
public class ReportBean {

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
