// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.StatusCode (in-process, see NIMClient).
package com.netease.nimlib.sdk;

/**
 * Only three states here, unlike the SDK's StatusCode, which also has connecting and error states.
 */
public enum StatusCode {
    /** logged out */
    UNLOGIN,
    /** logged in */
    LOGINED,
    /** the same account logged in elsewhere */
    KICKOUT
}
