/*
 * Holds a list of comments, each of which may carry text, a video with its thumbnail, or sized
 * images, and may quote the comment it answers. ParentCommentBean repeats a comment's content and
 * media fields but has no avatar, time, reply or parent of its own, so a quote goes only one level
 * deep. ImageListBean is shared by both levels, so an image reads the same in a comment and in its
 * quote.
 */
package com.briritix.wozhua.bean;

import java.util.List;

/**
 * Comments of a post (post_comment) or of a comment (child_comment). code 0 is success; data is a
 * list.
 */
public class PostCommentBean {

    private int code;
    private String msg;
    /**
     * May be null or empty; nothing here substitutes a default list.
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
     * One comment. type is a plain String, and nothing here ties it to which of content,
     * video_url, thumb_url or image_list is filled.
     */
    public static class DataBean {

        private String id;
        private String avatar;
        private String nickname;
        /**
         * Kept as the String the response gives; it is not parsed into a date here.
         */
        private String created;
        private String content;
        private String reply;
        private String type;
        private String video_url;
        private String thumb_url;
        /**
         * Nothing here guarantees this is non-null, so check it before iterating.
         */
        private List<ImageListBean> image_list;
        /**
         * A separate object, not one of the DataBean entries in data.
         */
        private ParentCommentBean parent_comment;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getReply() {
            return reply;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getThumb_url() {
            return thumb_url;
        }

        public void setThumb_url(String thumb_url) {
            this.thumb_url = thumb_url;
        }

        public List<ImageListBean> getImage_list() {
            return image_list;
        }

        public void setImage_list(List<ImageListBean> image_list) {
            this.image_list = image_list;
        }

        public ParentCommentBean getParent_comment() {
            return parent_comment;
        }

        public void setParent_comment(ParentCommentBean parent_comment) {
            this.parent_comment = parent_comment;
        }

        /**
         * width and height are plain ints that stay 0 when unset, so a ratio such as height /
         * width must guard against 0; in int arithmetic 100 / 0 throws.
         */
        public static class ImageListBean {

            private String url;
            private int width;
            private int height;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }
        }

        /**
         * The comment this one answers; null (or a null id) for a comment on the post itself.
         */
        public static class ParentCommentBean {

            private String id;
            private String nickname;
            private String content;
            private String type;
            private String video_url;
            private String thumb_url;
            private List<ImageListBean> image_list;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            /**
             * Like DataBean.type, a plain String that the caller reads to decide which media to
             * show.
             */
            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getVideo_url() {
                return video_url;
            }

            public void setVideo_url(String video_url) {
                this.video_url = video_url;
            }

            public String getThumb_url() {
                return thumb_url;
            }

            /**
             * Uses the same ImageListBean as DataBean, so one piece of image handling can serve
             * both levels.
             */
            public List<ImageListBean> getImage_list() {
                return image_list;
            }

            public void setImage_list(List<ImageListBean> image_list) {
                this.image_list = image_list;
            }
        }
    }
}
