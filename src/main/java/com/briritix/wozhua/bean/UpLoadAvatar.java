/*
 * Wraps the avatar upload result; unlike the post beans, it reports success through the boolean
 * status rather than an int code.
 */
package com.briritix.wozhua.bean;

/**
 * Result of user/upload-avatar: data.avatar is the URL of the stored avatar.
 */
public class UpLoadAvatar {

    private boolean status;
    private String msg;
    /**
     * Is null when the response has no data, so the avatar URL can only be read after a null
     * check.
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

    public static class DataBean {

        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
