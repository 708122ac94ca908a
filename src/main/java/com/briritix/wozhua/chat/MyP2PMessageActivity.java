/*
 * Starts a one-to-one chat screen with its launch extras and supplies it a MyMessageFragment built
 * from those same extras. start writes account, customization, matchJson and an optional anchor,
 * and fragment() reads them back through getIntent().getExtras(), so the activity must be launched
 * with extras, as start does.
 */
package com.briritix.wozhua.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.briritix.wozhua.R;

public class MyP2PMessageActivity extends com.netease.nim.uikit.business.session.activity.P2PMessageActivity {

    public static void start(String matchJson, Context context, String sessionId, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", sessionId);
        intent.putExtra("customization", customization);
        intent.putExtra("matchJson", matchJson);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, MyP2PMessageActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing chat instance and clears the activities
        // above it, instead of stacking a second chat screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected MyMessageFragment fragment() {
        Bundle arguments = getIntent().getExtras();
        // Adds the P2P session type to the extras bundle, which the fragment then receives along
        // with account and matchJson.
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MyMessageFragment fragment = new MyMessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        // The fragment reports whether a post exists, and jubaoImg is shown only in that case.
        fragment.setIsPostShowCallBack(hasPost -> {
            jubaoImg.setVisibility(hasPost ? View.VISIBLE : View.GONE);
        });
        return fragment;
    }

}
