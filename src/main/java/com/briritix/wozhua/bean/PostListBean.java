/*
 * Models the shared shape of the post list responses: a status code and message around a DataBean
 * whose list holds ListBean items. ListBean carries the fields of a post, plus an optional image
 * list, an answered post and a recommendation tile. ListBean and its three nested types are
 * Parcelable: each writes its fields in a fixed order in writeToParcel and reads them back in the
 * same order in its Parcel constructor. The CREATOR of each type rebuilds it from a Parcel.
 * ListBean's constructor uses the CREATOR or class loader of each nested type to rebuild its
 * children, so the four types must stay in step with one another.
 */
package com.briritix.wozhua.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Post list: post_list, related_list, related_list_video, post_list_video, reply_my_post_list,
 * post_recommend. code 0 is success.
 */
public class PostListBean {

    /**
     * An int field defaults to 0, which is the success value, so this bean alone cannot tell a
     * response with no code apart from a successful one.
     */
    private int code;
    private String msg;
    /**
     * Both data and data.list start as null, and nothing here puts an empty list in their place,
     * so readers check both before iterating.
     */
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

    /**
     * A plain wrapper for the items; it is not Parcelable itself, only its ListBean items are.
     */
    public static class DataBean {

        private List<ListBean> list;

        /**
         * Returns the stored list itself, not a copy, so changes made through the returned list
         * change this bean.
         */
        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Passed between screens as a Parcelable extra ("listBean", "videoBean"), so it is
         * Parcelable only (with Serializable too, putExtra would be ambiguous).
         */
        public static class ListBean implements Parcelable {

            /**
             * Values that look numeric, such as id, star, read and the thumb sizes, are kept as
             * String, while reply is an int; any parsing is left to the code that reads them.
             */
            private String id;
            private String type;
            private String title;
            private String content;
            private String nickname;
            private String avatar;
            private String star;
            /**
             * Defaults to false and crosses a Parcel as a single byte, as writeToParcel shows.
             */
            private boolean my_star;
            private int reply;
            private String read;
            private String created;
            private String place_id;
            private String place_name;
            private String parent_id;
            private String video_url;
            private String thumb_url;
            private String thumb_width;
            private String thumb_height;
            /**
             * image_list, reply_post and recommend may each be null; the Parcel code below writes
             * a null and reads it back as null, not as an empty value.
             */
            private List<ImageListBean> image_list;
            private ReplayPostBean reply_post;
            private RecommendBean recommend;

            /**
             * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so
             * this empty one is what lets code create an instance and fill it through the setters.
             */
            public ListBean() {
            }

            /**
             * Rebuilds an item from a Parcel filled by writeToParcel. Each read must come in
             * exactly the same order, and with the same type, as the matching write. Moving,
             * adding or dropping a field on only one side shifts every later read, which yields
             * wrong values or an exception.
             */
            protected ListBean(Parcel in) {
                id = in.readString();
                type = in.readString();
                title = in.readString();
                content = in.readString();
                nickname = in.readString();
                avatar = in.readString();
                star = in.readString();
                // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel stores.
                my_star = in.readByte() != 0;
                // reply is the only int among these reads, so it uses readInt to match the
                // writeInt on the writing side.
                reply = in.readInt();
                read = in.readString();
                created = in.readString();
                place_id = in.readString();
                place_name = in.readString();
                parent_id = in.readString();
                video_url = in.readString();
                thumb_url = in.readString();
                thumb_width = in.readString();
                thumb_height = in.readString();
                // Rebuilds the images with ImageListBean.CREATOR; a list written as null comes
                // back as null, and an empty list comes back empty.
                image_list = in.createTypedArrayList(ImageListBean.CREATOR);
                // The nested class's own loader is passed so that the Parcel can resolve the class
                // name stored by writeParcelable; a null written there comes back as null.
                reply_post = in.readParcelable(ReplayPostBean.class.getClassLoader());
                recommend = in.readParcelable(RecommendBean.class.getClassLoader());
            }

            /**
             * Writes all twenty-one fields in the order the Parcel constructor reads them, so any
             * new field must be added at the same position in both methods.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(type);
                dest.writeString(title);
                dest.writeString(content);
                dest.writeString(nickname);
                dest.writeString(avatar);
                dest.writeString(star);
                // my_star is stored as byte 1 for true and 0 for false.
                dest.writeByte((byte) (my_star ? 1 : 0));
                dest.writeInt(reply);
                dest.writeString(read);
                dest.writeString(created);
                dest.writeString(place_id);
                dest.writeString(place_name);
                dest.writeString(parent_id);
                dest.writeString(video_url);
                dest.writeString(thumb_url);
                dest.writeString(thumb_width);
                dest.writeString(thumb_height);
                // writeTypedList stores the length followed by each image's own writeToParcel
                // output; a null list is marked as null rather than written as empty.
                dest.writeTypedList(image_list);
                // writeParcelable stores the class name before the fields so the reading side can
                // find the right CREATOR; the flags are passed on unchanged.
                dest.writeParcelable(reply_post, flags);
                dest.writeParcelable(recommend, flags);
            }

            /**
             * Returns 0 because none of the fields holds a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Parcel and Intent extras look up this public static CREATOR to rebuild a ListBean;
             * newArray is used when an array of items is unparcelled.
             */
            public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                @Override
                public ListBean createFromParcel(Parcel in) {
                    return new ListBean(in);
                }

                @Override
                public ListBean[] newArray(int size) {
                    return new ListBean[size];
                }
            };

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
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

            public String getStar() {
                return star;
            }

            public void setStar(String star) {
                this.star = star;
            }

            public boolean isMy_star() {
                return my_star;
            }

            public void setMy_star(boolean my_star) {
                this.my_star = my_star;
            }

            public int getReply() {
                return reply;
            }

            public void setReply(int reply) {
                this.reply = reply;
            }

            public String getRead() {
                return read;
            }

            public void setRead(String read) {
                this.read = read;
            }

            public String getCreated() {
                return created;
            }

            public void setCreated(String created) {
                this.created = created;
            }

            public String getPlace_id() {
                return place_id;
            }

            public void setPlace_id(String place_id) {
                this.place_id = place_id;
            }

            public String getPlace_name() {
                return place_name;
            }

            public void setPlace_name(String place_name) {
                this.place_name = place_name;
            }

            public String getParent_id() {
                return parent_id;
            }

            public void setParent_id(String parent_id) {
                this.parent_id = parent_id;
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

            public String getThumb_width() {
                return thumb_width;
            }

            public void setThumb_width(String thumb_width) {
                this.thumb_width = thumb_width;
            }

            public String getThumb_height() {
                return thumb_height;
            }

            public void setThumb_height(String thumb_height) {
                this.thumb_height = thumb_height;
            }

            /**
             * Returns the stored list itself, so edits made through it change this item.
             */
            public List<ImageListBean> getImage_list() {
                return image_list;
            }

            public void setImage_list(List<ImageListBean> image_list) {
                this.image_list = image_list;
            }

            public ReplayPostBean getReply_post() {
                return reply_post;
            }

            public void setReply_post(ReplayPostBean reply_post) {
                this.reply_post = reply_post;
            }

            public RecommendBean getRecommend() {
                return recommend;
            }

            public void setRecommend(RecommendBean recommend) {
                this.recommend = recommend;
            }

            /**
             * Describes one image, which both ListBean and ReplayPostBean use. Its width and
             * height are int, unlike the String thumb sizes of ListBean. Its Parcel form is url,
             * width, height and content, in that order, and its CREATOR is what both image_list
             * fields are rebuilt with.
             */
            public static class ImageListBean implements Parcelable {

                private String url;
                private int width;
                private int height;
                private String content;

                /**
                 * Needed for the same reason as in ListBean: the Parcel constructor removes the
                 * implicit no-argument constructor.
                 */
                public ImageListBean() {
                }

                /**
                 * Reads url, width, height and content in the same order and with the same types
                 * that writeToParcel writes them.
                 */
                protected ImageListBean(Parcel in) {
                    url = in.readString();
                    width = in.readInt();
                    height = in.readInt();
                    content = in.readString();
                }

                /**
                 * Any field added here must also be read at the same position in the Parcel
                 * constructor above, or every later value in the enclosing ListBean would shift.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(url);
                    dest.writeInt(width);
                    dest.writeInt(height);
                    dest.writeString(content);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Used by createTypedArrayList in both ListBean and ReplayPostBean to rebuild each
                 * element of their image lists.
                 */
                public static final Creator<ImageListBean> CREATOR = new Creator<ImageListBean>() {
                    @Override
                    public ImageListBean createFromParcel(Parcel in) {
                        return new ImageListBean(in);
                    }

                    @Override
                    public ImageListBean[] newArray(int size) {
                        return new ImageListBean[size];
                    }
                };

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

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }
            }

            /**
             * The post (or comment) a reply in reply_my_post_list answers.
             */
            public static class ReplayPostBean implements Parcelable {

                /**
                 * Holds only the display fields of the answered item, with no id, and reuses
                 * ImageListBean for its pictures.
                 */
                private String avatar;
                private String nickname;
                private String type;
                private String content;
                private String video_url;
                private List<ImageListBean> image_list;

                public ReplayPostBean() {
                }

                /**
                 * Reads avatar, nickname, type, content, video_url and then the image list, which
                 * is the order writeToParcel uses.
                 */
                protected ReplayPostBean(Parcel in) {
                    avatar = in.readString();
                    nickname = in.readString();
                    type = in.readString();
                    content = in.readString();
                    video_url = in.readString();
                    // A null list written by writeTypedList comes back as null here, not as an
                    // empty list.
                    image_list = in.createTypedArrayList(ImageListBean.CREATOR);
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(avatar);
                    dest.writeString(nickname);
                    dest.writeString(type);
                    dest.writeString(content);
                    dest.writeString(video_url);
                    // The list is written last, so it must also stay last in the Parcel
                    // constructor.
                    dest.writeTypedList(image_list);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * ListBean's readParcelable finds this CREATOR through the class name that
                 * writeParcelable stored.
                 */
                public static final Creator<ReplayPostBean> CREATOR = new Creator<ReplayPostBean>() {
                    @Override
                    public ReplayPostBean createFromParcel(Parcel in) {
                        return new ReplayPostBean(in);
                    }

                    @Override
                    public ReplayPostBean[] newArray(int size) {
                        return new ReplayPostBean[size];
                    }
                };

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

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getVideo_url() {
                    return video_url;
                }

                public void setVideo_url(String video_url) {
                    this.video_url = video_url;
                }

                public List<ImageListBean> getImage_list() {
                    return image_list;
                }

                public void setImage_list(List<ImageListBean> image_list) {
                    this.image_list = image_list;
                }
            }

            /**
             * Tile of post_recommend.
             */
            public static class RecommendBean implements Parcelable {

                /**
                 * Both fields are Strings, written and read in the order title, then image.
                 */
                private String title;
                private String image;

                public RecommendBean() {
                }

                /**
                 * Reads title and then image, matching writeToParcel.
                 */
                protected RecommendBean(Parcel in) {
                    title = in.readString();
                    image = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(title);
                    dest.writeString(image);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Used by ListBean's readParcelable to rebuild the recommend field.
                 */
                public static final Creator<RecommendBean> CREATOR = new Creator<RecommendBean>() {
                    @Override
                    public RecommendBean createFromParcel(Parcel in) {
                        return new RecommendBean(in);
                    }

                    @Override
                    public RecommendBean[] newArray(int size) {
                        return new RecommendBean[size];
                    }
                };

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getImage() {
                    return image;
                }

                public void setImage(String image) {
                    this.image = image;
                }
            }
        }
    }
}
