/*
 * Wraps the user response in status, msg and data, where data takes all of its fields from the
 * kit's DataBean by extending it.
 */
package com.briritix.wozhua.bean;

/**
 * The signed-in user (login/newreg, user/info). data is stored as JSON under "user_data";
 * username and token sign in to NIM chat, my_token is the forum session.
 */
public class UserInfoBean {

    private boolean status;
    private String msg;
    /**
     * Because this DataBean adds nothing of its own, any instance of it can be passed wherever the
     * kit's DataBean type is expected.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The user's fields, the same JSON as the kit's copy reads from "user_data".
     */
    public static class DataBean extends com.netease.nim.uikit.custom.UserInfoBean.DataBean {
    }
}
