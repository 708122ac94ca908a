/*
 * Stand-in for NetEase QuickLogin's LoginListener (com.netease.nis.quicklogin.listener): events of the login
 * page. onDisagreePrivacy: the login button was pressed with the privacy box unticked; return true if the
 * app told the user itself, false for the page's own hint.
 */
package com.netease.nis.quicklogin.listener;

/**
 * Without an override, onDisagreePrivacy returns false.
 */
public abstract class LoginListener {

    public boolean onDisagreePrivacy() {
        return false;
    }
}
