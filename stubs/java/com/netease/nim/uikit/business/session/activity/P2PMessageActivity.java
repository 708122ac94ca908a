// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.business.session.activity.P2PMessageActivity
// (the project's customised kit; runs on the in-process NIM stand-in). The one-to-one chat screen: a
// title bar with back, the peer's name and the report icon (jubaoImg), and the message fragment.
package com.netease.nim.uikit.business.session.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.custom.activity.PostActivity;
import com.netease.nim.uikit.custom.util.FriendsAvatarUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2PMessageActivity extends AppCompatActivity {
    /** The report icon; hidden until the fragment says to show it. */
    protected View jubaoImg;

    protected String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        sessionId = getIntent().getStringExtra("account");
        cacheMatchedProfile(getIntent().getStringExtra("matchJson"));
        findViewById(R.id.nim_back_img).setOnClickListener(v -> finish());
        TextView titleTv = findViewById(R.id.nim_title_tv);
        titleTv.setText(NimUIKitImpl.getDisplayName(this, sessionId));
        jubaoImg = findViewById(R.id.nim_jubao_img);
        // The report screen: "userId" is the reporting (own) account, "fid" the reported peer.
        jubaoImg.setOnClickListener(v -> {
            Intent intent = new Intent(this, PostActivity.class);
            intent.putExtra("userId", NimUIKit.getAccount());
            intent.putExtra("fid", sessionId);
            startActivity(intent);
        });
        MessageFragment fragment = fragment();
        getSupportFragmentManager().beginTransaction().replace(fragment.getContainerId(), fragment).commit();
    }

    /**
     * A chat opened from a pet match: the matched user's profile in the match result (nickname, avatar)
     * is cached as the peer's, unless one is, so that the title and the conversation list name the peer.
     */
    private void cacheMatchedProfile(String matchJson) {
        FriendsAvatarUtil cache = FriendsAvatarUtil.getInstance(this);
        if (matchJson == null || cache.getOneAllUserInfo(sessionId).length() > 0) {
            return;
        }
        try {
            JSONArray mlist = new JSONObject(matchJson).optJSONArray("mlist");
            for (int i = 0; mlist != null && i < mlist.length(); i++) {
                if (sessionId.equals(mlist.getJSONObject(i).optString("username"))) {
                    cache.setOneAllUserInfo(sessionId, mlist.getJSONObject(i).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected MessageFragment fragment() {
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        fragment.setIsPostShowCallBack(show -> jubaoImg.setVisibility(show ? View.VISIBLE : View.GONE));
        return fragment;
    }
}
