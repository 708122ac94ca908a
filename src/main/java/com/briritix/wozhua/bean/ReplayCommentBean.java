/*
 * Wraps the reply result in the same code, msg and data layout as the post beans, with data
 * holding a single int.
 */
package com.briritix.wozhua.bean;

/**
 * Result of post_reply: data.reply is the new reply count of the post or comment answered.
 * code 0 is success.
 */
public class ReplayCommentBean {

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
         * Stays 0 when the response leaves it out, which is the same value as a real count of
         * zero.
         */
        private int reply;

        public int getReply() {
            return reply;
        }

        public void setReply(int reply) {
            this.reply = reply;
        }
    }
}
