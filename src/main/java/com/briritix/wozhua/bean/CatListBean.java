/*
 * Holds a two-level list in which each category (DataBean) has a name and its boards (ChildsBean).
 * Only ChildsBean is Serializable, since a single board is what travels in an Intent.
 */
package com.briritix.wozhua.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Boards (cat_list): categories, each with its boards. code 0 is success.
 */
public class CatListBean {

    private int code;
    private String msg;
    /**
     * SelectTopicActivity uses the list only when code is 0 and data is non-null and non-empty.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Not Serializable, so a whole category cannot be put in an Intent the way a board can.
     */
    public static class DataBean {

        private String name;
        /**
         * May be null; SelectTopicActivity then shows an empty board list.
         */
        private List<ChildsBean> childs;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the stored list itself, so changes made through it change this category.
         */
        public List<ChildsBean> getChilds() {
            return childs;
        }

        public void setChilds(List<ChildsBean> childs) {
            this.childs = childs;
        }

        /**
         * A board; passed to TopicDetailActivity in an Intent, so Serializable.
         */
        public static class ChildsBean implements Serializable {

            /**
             * A String, handed back to the caller of SelectTopicActivity as the "id" extra.
             */
            private String id;
            private String name;
            private String url;
            private String banner;
            private String description;
            // Set on the client: the category title shown above the first board.
            private String parent;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getBanner() {
                return banner;
            }

            public void setBanner(String banner) {
                this.banner = banner;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getParent() {
                return parent;
            }

            public void setParent(String parent) {
                this.parent = parent;
            }
        }
    }
}
