/*
 * Reuses the NIM UIKit recent-contacts list and changes only what a tap on a one-to-one session
 * does: it opens MyP2PMessageActivity for that contact with the kit's common P2P session
 * customization.
 */
package com.briritix.wozhua.fragment;

import android.app.Activity;

import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.briritix.wozhua.chat.MyP2PMessageActivity;

/**
 * 消息Fragment的实现类，想多了解就自行了解下RecentContactsFragment里面的代码吧
 */

public class MessageFragment extends RecentContactsFragment {

    @Override
    protected void onClickP2PSession(Activity activity, RecentContact recent) {
        MyP2PMessageActivity.start(null, activity, recent.getContactId(),
                NimUIKitImpl.commonP2PSessionCustomization,
                null);
    }

}
