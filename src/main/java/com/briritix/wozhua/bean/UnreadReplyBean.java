/*
 * Wraps the unread count in the same code, msg and data layout as the post beans.
 */
package com.briritix.wozhua.bean;

/**
 * Result of post_unreadnum: data.number counts unread replies to one's posts ("0" hides the
 * badge). code 0 is success.
 */
public class UnreadReplyBean {

    private int code;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Stored as a String, so checking against "0" must be a string comparison; a missing value
         * stays null, and null is not "0".
         */
        private String number;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
