// Stand-in internals for the NetEase NIM SDK (in-process, see NIMClient). One process-wide state plays
// both sides: the NIM cloud (the message store, kept for the whole JVM) and the client (logins,
// observers, notifications; started afresh by NIMClient.init).
package com.netease.nimlib.session;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimIntent;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NimCore {
    /** NIM's code for a refused login (wrong account or token). */
    private static final int CODE_LOGIN_REFUSED = 302;
    private static final String CHANNEL_ID = "nim_message";

    /** One login of an account. It ends on logout, on a newer login of the same account, or on init. */
    private static final class Session {
        final String account;

        Session(String account) {
            this.account = account;
        }
    }

    /** An observer and the login it follows (null until a login exists). */
    private static final class Registration {
        final Observer<?> observer;
        Session session;

        Registration(Observer<?> observer, Session session) {
            this.observer = observer;
            this.session = session;
        }
    }

    // the cloud side: every message sent in this process, oldest first
    private static final List<IMMessageImpl> STORE = new ArrayList<>();
    // and the unread messages of each account's conversations, keyed "account/contact"
    private static final Map<String, Integer> UNREAD = new HashMap<>();

    // the client side
    private static Context context;
    private static SDKOptions options;
    private static boolean notificationEnabled;
    private static final Map<String, Session> ONLINE = new HashMap<>();
    private static Session current;
    private static String chattingAccount;
    private static final List<Registration> STATUS_OBSERVERS = new ArrayList<>();
    private static final List<Registration> RECEIVE_OBSERVERS = new ArrayList<>();
    private static final List<Registration> RECENT_OBSERVERS = new ArrayList<>();

    private NimCore() {
    }

    public static synchronized void init(Context appContext, LoginInfo loginInfo, SDKOptions sdkOptions) {
        context = appContext.getApplicationContext();
        options = sdkOptions;
        notificationEnabled = sdkOptions != null && sdkOptions.statusBarNotificationConfig != null;
        ONLINE.clear();
        current = null;
        chattingAccount = null;
        STATUS_OBSERVERS.clear();
        RECEIVE_OBSERVERS.clear();
        RECENT_OBSERVERS.clear();
        if (isValid(loginInfo)) {
            startSession(loginInfo.getAccount());
        }
    }

    public static synchronized void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    public static synchronized String getCurrentAccount() {
        return current == null ? null : current.account;
    }

    /**
     * The conversation on screen is read: its unread count drops to 0.
     */
    public static synchronized void setChattingAccount(String account) {
        chattingAccount = account;
        if (current != null && account != null && UNREAD.remove(current.account + "/" + account) != null) {
            List<IMMessage> messages = queryMessages(account, SessionTypeEnum.P2P);
            deliver(RECENT_OBSERVERS, current.account, Collections.<RecentContact>singletonList(
                    new RecentContactImpl(account, messages.get(messages.size() - 1), 0)));
        }
    }

    // ---- login ----

    public static synchronized AbortableFuture<LoginInfo> login(final LoginInfo info) {
        // Unlike NIM, which checks the token with its server, any non-empty account and token is
        // accepted here. The outcome is fixed before setCallback is called, and the callback is
        // then posted to the main thread.
        final boolean ok = isValid(info);
        if (ok) {
            startSession(info.getAccount());
        }
        return new AbortableFuture<LoginInfo>() {
            @Override
            public void setCallback(final RequestCallback<LoginInfo> callback) {
                if (callback == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (ok) {
                        callback.onSuccess(info);
                    } else {
                        callback.onFailed(CODE_LOGIN_REFUSED);
                    }
                });
            }

            @Override
            public boolean abort() {
                // This always returns false, unlike NIM, where aborting can cancel a login that is
                // still in progress.
                return false;
            }
        };
    }

    public static synchronized void logout() {
        if (current == null) {
            return;
        }
        ONLINE.remove(current.account);
        notifyStatus(current, StatusCode.UNLOGIN);
        current = null;
    }

    private static boolean isValid(LoginInfo info) {
        return info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
    }

    /**
     * Unlike a NIM client, which holds one login, several accounts can be online at once here.
     * Each entry in ONLINE plays a separate device.
     */
    private static void startSession(String account) {
        Session kicked = ONLINE.remove(account);
        if (kicked != null) {
            notifyStatus(kicked, StatusCode.KICKOUT);
        }
        Session session = new Session(account);
        ONLINE.put(account, session);
        current = session;
        bindWaiting(RECEIVE_OBSERVERS, session);
        bindWaiting(RECENT_OBSERVERS, session);
        for (Registration r : bindWaiting(STATUS_OBSERVERS, session)) {
            post(STATUS_OBSERVERS, r, StatusCode.LOGINED);
        }
    }

    private static List<Registration> bindWaiting(List<Registration> list, Session session) {
        List<Registration> bound = new ArrayList<>();
        for (Registration r : list) {
            if (r.session == null) {
                r.session = session;
                bound.add(r);
            }
        }
        return bound;
    }

    private static void notifyStatus(Session session, StatusCode code) {
        for (Registration r : STATUS_OBSERVERS) {
            if (r.session == session) {
                post(STATUS_OBSERVERS, r, code);
            }
        }
    }

    // ---- observers ----

    public static void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(STATUS_OBSERVERS, observer, register);
    }

    public static void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(RECEIVE_OBSERVERS, observer, register);
    }

    public static void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(RECENT_OBSERVERS, observer, register);
    }

    private static synchronized void observe(List<Registration> list, Observer<?> observer, boolean register) {
        Registration existing = null;
        for (Registration r : list) {
            if (r.observer == observer) {
                existing = r;
            }
        }
        if (register && existing == null) {
            list.add(new Registration(observer, current));
        } else if (!register && existing != null) {
            list.remove(existing);
        }
    }

    /**
     * Delivers on the main thread, unless the observer has been unregistered by then.
     */
    @SuppressWarnings("unchecked")
    private static <T> void post(final List<Registration> list, final Registration r, final T event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (NimCore.class) {
                if (!list.contains(r)) {
                    return;
                }
            }
            ((Observer<T>) r.observer).onEvent(event);
        });
    }

    /**
     * To the observers that follow the live login of the account.
     */
    private static <T> void deliver(List<Registration> list, String account, T event) {
        Session live = ONLINE.get(account);
        if (live == null) {
            return;
        }
        for (Registration r : list) {
            if (r.session == live) {
                post(list, r, event);
            }
        }
    }

    // ---- messages ----

    public static synchronized void sendMessage(IMMessage message, boolean resend) {
        IMMessageImpl msg = (IMMessageImpl) message;
        if (msg.getFromAccount() == null) {
            if (current == null) {
                return;
            }
            msg.setFromAccount(current.account);
        }
        if (resend) {
            for (IMMessageImpl stored : STORE) {
                if (stored.getUuid().equals(msg.getUuid())) {
                    return;
                }
            }
        }
        msg.setTime(System.currentTimeMillis());
        // Messages are kept only in this process's memory, unlike NIM, which stores them on its
        // server and in a local database. History is lost when the JVM exits.
        STORE.add(msg);
        // Chat room and other non-P2P messages are only stored here and reach no observer, unlike
        // NIM, where chat room members receive them.
        if (msg.getSessionType() != SessionTypeEnum.P2P) {
            return;
        }
        String from = msg.getFromAccount();
        String to = msg.getSessionId();
        IMMessageImpl received = msg.forReceiver();
        // every live login plays a device of its own: unread unless the recipient's has this chat open
        boolean read = ONLINE.containsKey(to) && from.equals(chattingAccount);
        if (!read) {
            UNREAD.merge(to + "/" + from, 1, Integer::sum);
        }
        deliver(RECENT_OBSERVERS, from, Collections.<RecentContact>singletonList(new RecentContactImpl(to, msg, unread(from, to))));
        deliver(RECEIVE_OBSERVERS, to, Collections.<IMMessage>singletonList(received));
        deliver(RECENT_OBSERVERS, to, Collections.<RecentContact>singletonList(new RecentContactImpl(from, received, unread(to, from))));
        // and the recipient's shows the notification
        if (!read && ONLINE.containsKey(to)) {
            showNotification(received);
        }
    }

    public static synchronized List<IMMessage> queryMessages(String sessionId, SessionTypeEnum sessionType) {
        List<IMMessage> result = new ArrayList<>();
        String viewer = getCurrentAccount();
        for (IMMessageImpl msg : STORE) {
            if (msg.getSessionType() != sessionType) {
                continue;
            }
            if (sessionType != SessionTypeEnum.P2P) {
                if (msg.getSessionId().equals(sessionId)) {
                    result.add(msg);
                }
            } else if (msg.getFromAccount().equals(viewer) && msg.getSessionId().equals(sessionId)) {
                result.add(msg);
            } else if (msg.getFromAccount().equals(sessionId) && msg.getSessionId().equals(viewer)) {
                result.add(msg.forReceiver());
            }
        }
        return result;
    }

    public static synchronized List<RecentContact> queryRecentContacts() {
        List<RecentContact> result = new ArrayList<>();
        String viewer = getCurrentAccount();
        if (viewer == null) {
            return result;
        }
        Set<String> seen = new HashSet<>();
        for (int i = STORE.size() - 1; i >= 0; i--) {
            IMMessageImpl msg = STORE.get(i);
            if (msg.getSessionType() != SessionTypeEnum.P2P) {
                continue;
            }
            if (msg.getFromAccount().equals(viewer)) {
                if (seen.add(msg.getSessionId())) {
                    result.add(new RecentContactImpl(msg.getSessionId(), msg, unread(viewer, msg.getSessionId())));
                }
            } else if (msg.getSessionId().equals(viewer)) {
                if (seen.add(msg.getFromAccount())) {
                    result.add(new RecentContactImpl(msg.getFromAccount(), msg.forReceiver(), unread(viewer, msg.getFromAccount())));
                }
            }
        }
        return result;
    }

    private static int unread(String account, String contact) {
        Integer count = UNREAD.get(account + "/" + contact);
        return count == null ? 0 : count;
    }

    // ---- status bar notification ----

    private static void showNotification(IMMessageImpl message) {
        if (context == null || !notificationEnabled) {
            return;
        }
        Class<? extends Activity> entrance = options != null && options.statusBarNotificationConfig != null
                ? options.statusBarNotificationConfig.notificationEntrance : null;
        Intent intent = entrance != null ? new Intent(context, entrance)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.putExtra(NimIntent.EXTRA_NOTIFY_CONTENT, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = message.getFromAccount().hashCode();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(digest(message))
                .setWhen(message.getTime())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    private static String digest(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.image) {
            return "[图片]";
        } else if (message.getMsgType() == MsgTypeEnum.video) {
            return "[视频]";
        } else if (message.getMsgType() == MsgTypeEnum.audio) {
            return "[语音]";
        }
        return message.getContent();
    }
}
