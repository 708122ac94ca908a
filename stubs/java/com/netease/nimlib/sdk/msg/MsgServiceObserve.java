// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.MsgServiceObserve (in-process, see NIMClient).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.session.NimCore;

import java.util.List;

/**
 * Observers follow the login current when they register (or the next login, if none) and are
 * called on the main thread.
 */
public class MsgServiceObserve {
    /**
     * Messages received by that login's account.
     */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimCore.observeReceiveMessage(observer, register);
    }

    /**
     * Conversations of that login's account that changed (sent or received a message).
     */
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NimCore.observeRecentContact(observer, register);
    }
}
