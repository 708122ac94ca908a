/*
 * Holds the base addresses, endpoint paths and signing key shared by the request managers. The
 * relative paths sit under one of the base URLs. The "/api/post" paths also go into the forum
 * signature, so each must match its endpoint exactly.
 */
package com.briritix.wozhua.request;

public class RetrofitUrl {
    public static final String BASE_URL = "http://api.example";
    public static final String LOGIN_BASE_URL = "http://api.example";
    /**
     * Read from the wozhua.forum system property once, when the class is first loaded; the fixed
     * default applies when the property is unset.
     */
    public static final String TOPIC_BASE_URL = System.getProperty("wozhua.forum", "http://forum.example");
    public static final String SEND_CODE = "/login/send-code";//发验证码
    public static final String LOGIN = "/login/index";//登录
    public static final String NEW_LOGIN = "/login/newreg";//新登录注册
    public static final String PHONE_LOGIN = "/login/phone";//手机登录
    public static final String ONE_PASS_LOGIN = "/login/yidun";//一键登录
    public static final String ONLINE = "/user/update-online";//在线状态
    public static final String PET_PHOTO = "/user/upload-petphoto";//上传宠照
    public static final String USER_INFO = "/user/info";//个人信息
    public static final String OPEN_MATCH = "/user/openmatch";//是否开启新匹配
    public static final String UPLOAD_NICK = "/user/update-nickname";//更新昵称
    public static final String UPLOAD_AVATAR = "/user/upload-avatar";//更新头像
    public static final String UPDATE_TOKEN = "/user/update-token";//更新token
    public static final String HOME_IMG = "/common/home-image";//首页动态
    /**
     * Built from BASE_URL, so it is a complete address rather than a relative path like its
     * neighbours.
     */
    public static final String USER_PRIVACY = BASE_URL + "/document/privacy";//隐私政策
    public static final String USER_TERMS = BASE_URL + "/document/agreement";//用户条款


    /**
     * Placed on both sides of the path and timestamp in the forum signature, so it must match the
     * value the server checks.
     */
    public static final String KEY = "YOUR_SIGN_KEY";
    /**
     * Each path is both the endpoint and signing input; editing one changes every signature made
     * for that call.
     */
    public static final String POST_DETAIL = "/api/post/post_detail";    //贴子或评论详情
    public static final String REPLAY_POST = "/api/post/post_reply";    //对帖子或者评论进行回复
    public static final String POST_COMMENT = "/api/post/post_comment";  //获取评论列表
    public static final String POST_LIST = "/api/post/post_list";        //获取帖子列表
    public static final String RELATED_LIST = "/api/post/related_list";        //获取征服所有过来的帖子列表
    public static final String RELATED_VIDEO_LIST = "/api/post/related_list_video";        //获取关联的视频列表
    public static final String POST_LIKE = "/api/post/post_star";    //点赞
    public static final String POST_LIKE_DELETE = "/api/post/post_star_delete";    //取消点赞
    public static final String CAT_LIST = "/api/post/cat_list";  //获取版块列表
    public static final String ADD_POST = "/api/post/post_add";  //添加帖子
    public static final String READ_ADD = "/api/post/read_post";  //帖子或评论阅读加
    public static final String COMMENT_CHILD = "/api/post/child_comment";  //回复列表
    public static final String REPORT_POST_COMMENT = "/api/post/add_report";  //帖子或评论举报
    public static final String UNREAD_REPLY_COUNT = "/api/post/post_unreadnum";  //帖子未读回复数
    public static final String REPLAY_MY_POST = "/api/post/reply_my_post_list";  //获取回复我的前贴列表
    public static final String UPDATE_FCM = "/api/post/edit_fcm_token";  //更新fcm key
    public static final String OPEN_FCM = "/api/post/fcm_switch";  //设置是否开启fcm
    public static final String DELETE_POST = "/api/post/post_delete";  //删除帖子
    public static final String POST_RECOMMEND = "/api/post/post_recommend";  //获取推荐版块贴子列表
    public static final String TOPIC_VIDEO_LIST = "/api/post/post_list_video";  //获取视频列表


}
