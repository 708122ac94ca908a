/*
 * Serves both an existing account and a new phone with one type: data extends the user profile
 * bean and adds phone and is_new, while status reports the call itself.
 */
package com.briritix.wozhua.bean;

/**
 * Result of login/yidun and login/phone: the user, and is_new true when the phone has no
 * account yet (data then holds the phone only, and registration follows).
 */
public class OnePassLoginBean {

    private boolean status;
    private String msg;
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
     * The user's fields as in UserInfoBean, plus the phone and whether the account is still to be
     * registered (is_new).
     */
    public static class DataBean extends UserInfoBean.DataBean {

        private String phone;
        private boolean is_new;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * Check this before reading the inherited user getters, because for a new phone they carry
         * nothing to use.
         */
        public boolean isIs_new() {
            return is_new;
        }

        public void setIs_new(boolean is_new) {
            this.is_new = is_new;
        }
    }
}
