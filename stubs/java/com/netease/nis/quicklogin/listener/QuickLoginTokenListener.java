/*
 * Stand-in for NetEase QuickLogin's QuickLoginTokenListener (com.netease.nis.quicklogin.listener): the
 * result of QuickLogin.onePass. On success the app sends YDToken and accessCode to its server, which
 * checks them and finds the phone number.
 */
package com.netease.nis.quicklogin.listener;

/**
 * Success and error are abstract; cancel defaults to nothing.
 */
public abstract class QuickLoginTokenListener {

    public abstract void onGetTokenSuccess(String YDToken, String accessCode);

    public abstract void onGetTokenError(String YDToken, String msg);

    /** The user closed the login page. */
    public void onCancelGetToken() {
    }
}
