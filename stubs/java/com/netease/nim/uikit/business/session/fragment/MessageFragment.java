// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.business.session.fragment.MessageFragment
// (the project's customised kit; runs on the in-process NIM stand-in). One conversation: its messages
// (own on the right, the peer's on the left, avatars tappable), a text box and a send button.
package com.netease.nim.uikit.business.session.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.custom.util.AdapterUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {

    /**
     * Tells the screen whether to show its report icon.
     */
    public interface IsPostShowCallBack {
        void onShow(boolean show);
    }

    private int containerId;
    private IsPostShowCallBack isPostShowCallBack;
    protected String sessionId;
    protected SessionTypeEnum sessionType;
    private String account;
    private final List<IMMessage> items = new ArrayList<>();
    private MessageAdapter adapter;
    private ListView messageList;
    private EditText messageEdit;

    private final Observer<List<IMMessage>> incomingMessageObserver = messages -> {
        for (IMMessage message : messages) {
            if (message.getSessionType() == sessionType && message.getSessionId().equals(sessionId)) {
                AdapterUtil.parseMap(message.getRemoteExtension());
                addMessage(message);
            }
        }
    };

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setIsPostShowCallBack(IsPostShowCallBack callBack) {
        this.isPostShowCallBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_message_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        sessionId = arguments.getString("account");
        sessionType = (SessionTypeEnum) arguments.getSerializable("type");
        if (sessionType == null) {
            sessionType = SessionTypeEnum.P2P;
        }
        account = NimUIKit.getAccount();
        messageList = view.findViewById(R.id.nim_message_list);
        messageEdit = view.findViewById(R.id.nim_message_edit);
        // Only a text box and a send button exist here; the UIKit input panel also offers emoji,
        // audio and the session's BaseAction buttons.
        view.findViewById(R.id.nim_send_btn).setOnClickListener(v -> sendText());
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);

        for (IMMessage message : NIMClient.getService(MsgService.class).queryMessageListBySessionBlock(sessionId, sessionType)) {
            if (!message.getFromAccount().equals(account)) {
                AdapterUtil.parseMap(message.getRemoteExtension());
            }
            items.add(message);
        }
        showLatest();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        if (isPostShowCallBack != null) {
            isPostShowCallBack.onShow(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(null, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
    }

    /**
     * The message carries the two profiles ("to": the peer's, "from": one's own) as remote extension.
     */
    private void sendText() {
        String text = messageEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        message.setRemoteExtension(AdapterUtil.getRemoteMap(sessionId, account, getActivity()));
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        messageEdit.setText("");
        addMessage(message);
    }

    private void addMessage(IMMessage message) {
        items.add(message);
        showLatest();
    }

    private void showLatest() {
        adapter.notifyDataSetChanged();
        if (!items.isEmpty()) {
            messageList.setSelection(items.size() - 1);
        }
    }

    /**
     * A tap on the avatar of a message from the peer.
     */
    protected void onClickLeftAvatar(IMMessage message) {
    }

    /**
     * A tap on the avatar of one's own message.
     */
    protected void onClickRightAvatar(IMMessage message) {
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public IMMessage getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item, parent, false);
            IMMessage message = getItem(position);
            boolean own = message.getFromAccount().equals(account);
            View leftAvatar = view.findViewById(R.id.nim_left_avatar);
            View rightAvatar = view.findViewById(R.id.nim_right_avatar);
            TextView contentTv = view.findViewById(R.id.nim_message_content);
            ((LinearLayout) view).setGravity(own ? Gravity.END : Gravity.START);
            leftAvatar.setVisibility(own ? View.GONE : View.VISIBLE);
            rightAvatar.setVisibility(own ? View.VISIBLE : View.GONE);
            contentTv.setBackgroundResource(own ? R.drawable.nim_message_right_bg : R.drawable.nim_message_left_bg);
            // Every message shows as its digest text, unlike the UIKit list, which draws images,
            // audio and video in their own item views.
            contentTv.setText(NimUIKitImpl.getDigest(parent.getContext(), message.getMsgType(), message.getContent()));
            leftAvatar.setOnClickListener(v -> onClickLeftAvatar(message));
            rightAvatar.setOnClickListener(v -> onClickRightAvatar(message));
            return view;
        }
    }
}
