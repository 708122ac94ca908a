/*
 * Holds a flat list of boards for one category, reusing CatListBean's board type so a board reads
 * the same in both responses.
 */
package com.briritix.wozhua.bean;

import java.util.List;

/**
 * Boards of one category (cat_list with cat_id). code 0 is success.
 */
public class CatDetailListBean {

    private int code;
    private String msg;
    /**
     * Unlike CatListBean there is no category level: data holds the boards directly.
     */
    private List<CatListBean.DataBean.ChildsBean> data;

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

    public List<CatListBean.DataBean.ChildsBean> getData() {
        return data;
    }

    public void setData(List<CatListBean.DataBean.ChildsBean> data) {
        this.data = data;
    }
}
