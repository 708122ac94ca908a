// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.business.recent.RecentContactsFragment
// (the project's customised kit; runs on the in-process NIM stand-in). The conversation list: newest
// first, each with the peer's name, the last message and its time; a tap opens the chat.
package com.netease.nim.uikit.business.recent;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RecentContactsFragment extends Fragment {
    private final List<RecentContact> items = new ArrayList<>();
    private RecentAdapter adapter;
    private TextView emptyTv;
    private int unreadTotal;

    /** Changed conversations replace their old rows; the list stays newest first. */
    private final Observer<List<RecentContact>> recentContactObserver = changed -> {
        for (RecentContact contact : changed) {
            Iterator<RecentContact> iterator = items.iterator();
            while (iterator.hasNext()) {
                RecentContact old = iterator.next();
                if (old.getContactId().equals(contact.getContactId()) && old.getSessionType() == contact.getSessionType()) {
                    iterator.remove();
                }
            }
            items.add(0, contact);
        }
        Collections.sort(items, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        refresh();
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_recent_contacts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.nim_recent_list);
        emptyTv = view.findViewById(R.id.nim_recent_empty);
        adapter = new RecentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            RecentContact recent = items.get(position);
            if (recent.getSessionType() == SessionTypeEnum.P2P) {
                onClickP2PSession(getActivity(), recent);
            }
        });
        items.clear();
        items.addAll(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        refresh();
        // Only changed conversations are observed, so a deleted conversation keeps its row until
        // the view is rebuilt; the UIKit fragment also observes deletions and removes the row.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
    }

    /**
     * Opens the kit's chat screen; the app overrides this.
     */
    protected void onClickP2PSession(Activity activity, RecentContact recent) {
        NimUIKit.startP2PSession(activity, recent.getContactId());
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        emptyTv.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // the unread dot of the messages tab (EventMessage type 12) follows the unread total
        int total = 0;
        for (RecentContact recent : items) {
            total += recent.getUnreadCount();
        }
        if (total != unreadTotal) {
            unreadTotal = total;
            EventBus.getDefault().post(new EventMessage(12, total > 0));
        }
    }

    private class RecentAdapter extends BaseAdapter {
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RecentContact getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_recent_contact_item, parent, false);
            RecentContact recent = getItem(position);
            TextView nameTv = view.findViewById(R.id.nim_recent_name);
            TextView contentTv = view.findViewById(R.id.nim_recent_content);
            TextView timeTv = view.findViewById(R.id.nim_recent_time);
            // Each row shows only the name, the digest and the time; UIKit rows also show the
            // avatar and an unread badge.
            nameTv.setText(NimUIKitImpl.getDisplayName(parent.getContext(), recent.getContactId()));
            contentTv.setText(NimUIKitImpl.getDigest(parent.getContext(), recent.getMsgType(), recent.getContent()));
            timeTv.setText(timeFormat.format(new Date(recent.getTime())));
            return view;
        }
    }
}
