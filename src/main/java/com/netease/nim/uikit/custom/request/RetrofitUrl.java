/*
 * Holds the base address, read from the wozhua.petapi system property with a built-in default, and
 * the signing KEY. The endpoint paths serve as both POST targets and signature input.
 */
package com.netease.nim.uikit.custom.request;

public class RetrofitUrl {
    public static final String BASE_URL = System.getProperty("wozhua.petapi", "http://api.petapp.example");
    public static final String KEY = "YOUR_SIGN_KEY";
    public static final String IS_BLACK = "/user/isblack";
    public static final String PET_PHOTO = "/user/upload-petphoto";
    public static final String ADD_FRIENDS = "/user/add-friend";
    public static final String TO_BLACK = "/user/toblack";
    public static final String REPORT = "/report/submit";
}
