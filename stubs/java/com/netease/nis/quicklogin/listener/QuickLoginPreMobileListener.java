/*
 * Stand-in for NetEase QuickLogin's QuickLoginPreMobileListener (com.netease.nis.quicklogin.listener): the
 * result of QuickLogin.prefetchMobileNumber (the masked number of this device).
 */
package com.netease.nis.quicklogin.listener;

/**
 * Subclasses must implement both success and error callbacks.
 */
public abstract class QuickLoginPreMobileListener {

    public abstract void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    public abstract void onGetMobileNumberError(String YDToken, String msg);
}
