/*
 * Three levels of plain holders: the result, its DataBean, and one MlistBean for each matched
 * user. They have only getters and setters, so the readers must check every value themselves.
 */
package com.netease.nim.uikit.custom.request.bean;

import java.util.List;

/**
 * Result of user/upload-petphoto: the recognised pet (name, and native_name in the user's
 * language; "Non-animal" when none) and the users matched to it. username is the chat account a
 * tap on a match opens a chat with.
 */
public class MatchPetBean {

    private boolean status;
    private String msg;
    /**
     * Stays null when the response carries no data object, so check getData before reading the
     * names or the list.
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

        private String name;
        private String native_name;
        /**
         * Null, not empty, when the list is missing from the response; check it before iterating.
         */
        private List<MlistBean> mlist;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNative_name() {
            return native_name;
        }

        public void setNative_name(String native_name) {
            this.native_name = native_name;
        }

        public List<MlistBean> getMlist() {
            return mlist;
        }

        public void setMlist(List<MlistBean> mlist) {
            this.mlist = mlist;
        }

        public static class MlistBean {

            /**
             * A missing key leaves userid at 0.
             */
            private int userid;
            private String username;
            private String nickname;
            private String avatar;

            public int getUserid() {
                return userid;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }
    }
}
