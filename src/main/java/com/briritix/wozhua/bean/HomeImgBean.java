/*
 * Unlike the forum results, success is a boolean status here, and the payload is a nested object
 * holding one image address.
 */
package com.briritix.wozhua.bean;

/**
 * Result of common/home-image: data.image is the URL of the home image.
 */
public class HomeImgBean {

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
     * getData may be null, so check it before calling getImage; nothing here fills it by default.
     */
    public static class DataBean {

        private String image;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
