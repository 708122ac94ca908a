/*
 * Wraps the response for a single post or comment around one PostListBean.DataBean.ListBean, so a
 * detail result has the same fields and the same Parcelable form as a list item.
 */
package com.briritix.wozhua.bean;

/**
 * One post or comment (post_detail). code 0 is success.
 */
public class PostDetailBean {

    private int code;
    private String msg;
    private PostListBean.DataBean.ListBean data;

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

    public PostListBean.DataBean.ListBean getData() {
        return data;
    }

    public void setData(PostListBean.DataBean.ListBean data) {
        this.data = data;
    }
}
