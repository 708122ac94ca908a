/*
 * Drives the chat features end to end under Robolectric. Each test stores saved logins, signs in
 * through the launcher into the main screen and opens one-to-one chats. It then reads back what
 * the user would see from list adapters, started intents, notifications and toasts. Several
 * accounts share one process, so each sign-in switches the current chat account while activities
 * opened earlier stay alive and keep receiving messages. Report tests go from the chat's report
 * icon to the report screen and check what reached the test server through server.reports().
 */
package com.briritix.wozhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briritix.wozhua.activity.MainActivity;
import com.briritix.wozhua.activity.PersonActivity;
import com.briritix.wozhua.activity.SelectLoginActivity;
import com.briritix.wozhua.activity.TopicDetailActivity;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.chat.MyP2PMessageActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.custom.activity.PostActivity;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Messages tab, one-to-one chat between two accounts, avatars, the chat notification, report a chat user. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

    /** The returning user of that phone starts the app: launcher, chat login, main screen. */
    private static ActivityController<MainActivity> signIn(String phone, String nickname) {
        // savedLogin runs first so the launcher finds a stored login and forwards on its own. The
        // intent it starts is taken with getNextStartedActivity and replayed into a real
        // MainActivity. The idle after each setup lets posted work finish before the caller reads
        // any views. The controller is returned, not the activity, so tests can later pause, stop
        // or destroy that screen.
        savedLogin(phone, nickname);
        SelectLoginActivity launcher = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        idle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        idle();
        return main;
    }

    /** Opens the chat with the peer as the pet match screen does. */
    private static MyP2PMessageActivity chatFromMatch(Activity from, String peer) {
        // Passing null as the first argument means no match result is handed over; the nickname
        // test passes one instead. started then builds the chat screen from the intent that `from`
        // launched.
        MyP2PMessageActivity.start(null, from, peer, NimUIKitImpl.commonP2PSessionCustomization, null);
        return started(from, MyP2PMessageActivity.class);
    }

    /**
     * The idle after the click lets delivery and the list refresh run, so the rows read next
     * already include this message.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.nim_message_edit)).setText(text);
        chat.findViewById(R.id.nim_send_btn).performClick();
        idle();
    }

    /** Each message row as the user sees it: "> text" on one's own side, "< text" on the peer's. */
    private static List<String> shown(Activity chat) {
        ListView list = chat.findViewById(R.id.nim_message_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the text comes from
            // current adapter data and not from whatever the ListView last laid out.
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.nim_message_content)).getText().toString();
            // The side is taken from the right avatar's visibility, not from the message's sender.
            // For example, a message sent by the signed-in account shows its right avatar and
            // becomes "> text".
            rows.add((row.findViewById(R.id.nim_right_avatar).getVisibility() == View.VISIBLE ? "> " : "< ") + text);
        }
        return rows;
    }

    /**
     * Builds the row at that adapter position and returns the child with the given id, so a test
     * can click the left or right avatar of one message.
     */
    private static View avatar(Activity chat, int row, int id) {
        ListView list = chat.findViewById(R.id.nim_message_list);
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test
    public void messagesTabListsConversationsNewestFirstAndOpensOne() {
        // Both profiles are saved before anyone signs in so each account exists; only B's username
        // is needed as the chat peer.
        String b = savedLogin("13740000012", "小黑").getUsername();
        String a = savedLogin("13740000011", "阿黄").getUsername();
        send(chatFromMatch(signIn("13740000011", "阿黄").get(), b), "你好，我是阿黄");
        // The third account sends after A, so its message is the newer one and must come first in
        // B's list.
        send(chatFromMatch(signIn("13740000013", "小白").get(), b), "一起遛狗吗");

        MainActivity main = signIn("13740000012", "小黑").get();
        // Time is moved on before the tab tap; the other test file notes that the tab bar takes
        // only one tap a second.
        pass(1100);
        main.findViewById(R.id.messageTv).performClick();
        idle();
        ListView list = main.findViewById(R.id.nim_recent_list);
        // One conversation per sender, even though both went to the same receiver.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("一起遛狗吗", ((TextView) first.findViewById(R.id.nim_recent_content)).getText().toString());
        assertEquals("你好，我是阿黄", ((TextView) second.findViewById(R.id.nim_recent_content)).getText().toString());

        // Row 1 is A's older conversation; the started intent must name MyP2PMessageActivity and
        // carry A's username as "account".
        list.performItemClick(second, 1, 1);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MyP2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(a, chat.getStringExtra("account"));
    }

    @Test
    public void twoAccountsChatBothWays() {
        String a = savedLogin("13740000021", "阿黄").getUsername();
        String b = savedLogin("13740000022", "小黑").getUsername();
        // A's chat screen stays open and is checked again at the end, after B has answered.
        MyP2PMessageActivity chatA = chatFromMatch(signIn("13740000021", "阿黄").get(), b);
        send(chatA, "在吗");
        send(chatA, "你家狗狗几岁了");
        assertEquals(Arrays.asList("> 在吗", "> 你家狗狗几岁了"), shown(chatA));

        // Signing B in switches the chat account; B has a single conversation, so it sits at row
        // 0.
        MainActivity mainB = signIn("13740000022", "小黑").get();
        ListView recent = mainB.findViewById(R.id.nim_recent_list);
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        MyP2PMessageActivity chatB = started(mainB, MyP2PMessageActivity.class);
        assertEquals(a, chatB.getIntent().getStringExtra("account"));
        assertEquals(Arrays.asList("< 在吗", "< 你家狗狗几岁了"), shown(chatB));
        send(chatB, "在的");
        send(chatB, "三岁啦");
        // Rows stay in send order, with B's own replies now on the right side.
        assertEquals(Arrays.asList("< 在吗", "< 你家狗狗几岁了", "> 在的", "> 三岁啦"), shown(chatB));
        // A's screen, still open on its own login, got B's answers through the chat observers
        assertEquals(Arrays.asList("> 在吗", "> 你家狗狗几岁了", "< 在的", "< 三岁啦"), shown(chatA));
    }

    @Test
    public void notificationOpensChatWhoseAvatarsOpenPostLists() {
        // Only B's profile is needed as a value, for its username and my_token.
        UserInfoBean.DataBean b = savedLogin("13740000032", "小黑");
        ActivityController<MainActivity> mainA = signIn("13740000031", "阿黄");
        // A's chat account is read from the UI kit after A signs in, so the peer id is exactly
        // what the chat layer uses.
        String a = NimUIKit.getAccount();
        send(chatFromMatch(signIn("13740000032", "小黑").get(), a), "看看我家的猫");

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shownNotes = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be posted for B's message; its content intent is unwrapped
        // with getSavedIntent so it can be replayed.
        assertEquals(1, shownNotes.size());
        Intent tap = shadowOf(shownNotes.get(0).contentIntent).getSavedIntent();
        // A comes back to the app and taps the notification
        mainA.pause().stop().destroy();
        signIn("13740000031", "阿黄");
        // MainActivity is started with the notification's intent and must forward into the chat
        // with B.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        MyP2PMessageActivity chat = started(main, MyP2PMessageActivity.class);
        assertEquals(b.getUsername(), chat.getIntent().getStringExtra("account"));
        assertEquals(Arrays.asList("< 看看我家的猫"), shown(chat));

        avatar(chat, 0, R.id.nim_left_avatar).performClick();
        Intent peer = shadowOf(chat).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), peer.getComponent().getClassName());
        // Each get*Extra default is the opposite of the expected value, so a missing extra fails
        // the check instead of passing.
        assertTrue(peer.getBooleanExtra("isHideTopImg", false));
        assertFalse(peer.getBooleanExtra("isMyPost", true));
        assertEquals(b.getMy_token(), peer.getStringExtra("sessionId"));

        send(chat, "好可爱");
        // Row 1 is A's own reply; its right avatar opens the own-posts list, with isMyPost true
        // and no sessionId.
        avatar(chat, 1, R.id.nim_right_avatar).performClick();
        Intent own = shadowOf(chat).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), own.getComponent().getClassName());
        assertTrue(own.getBooleanExtra("isHideTopImg", false));
        assertTrue(own.getBooleanExtra("isMyPost", false));
        assertNull(own.getStringExtra("sessionId"));
    }

    @Test
    public void conversationsAndChatTitlesShowNicknames() {
        String b = savedLogin("13740000062", "小黑").getUsername();
        MainActivity mainA = signIn("13740000061", "阿黄").get();
        // A taps B among the matched users: the match result carries B's profile
        MyP2PMessageActivity.start("{\"mlist\":[{\"username\":\"" + b + "\",\"nickname\":\"小黑\"}]}", mainA, b,
                NimUIKitImpl.commonP2PSessionCustomization, null);
        MyP2PMessageActivity chatA = started(mainA, MyP2PMessageActivity.class);
        assertEquals("小黑", ((TextView) chatA.findViewById(R.id.nim_title_tv)).getText().toString());
        send(chatA, "柯基想和你交朋友");
        // A's recent list on the still-open main screen already names B by nickname after one
        // message.
        ListView listA = mainA.findViewById(R.id.nim_recent_list);
        assertEquals("小黑", ((TextView) listA.getAdapter().getView(0, null, listA).findViewById(R.id.nim_recent_name)).getText().toString());

        MainActivity mainB = signIn("13740000062", "小黑").get();
        ListView listB = mainB.findViewById(R.id.nim_recent_list);
        View row = listB.getAdapter().getView(0, null, listB);
        // On B's side the conversation row and chat title must show A's nickname as well.
        assertEquals("阿黄", ((TextView) row.findViewById(R.id.nim_recent_name)).getText().toString());
        listB.performItemClick(row, 0, 0);
        MyP2PMessageActivity chatB = started(mainB, MyP2PMessageActivity.class);
        assertEquals("阿黄", ((TextView) chatB.findViewById(R.id.nim_title_tv)).getText().toString());
    }

    @Test
    public void unreadDotShowsOnIncomingMessagesAndGoesOnceRead() {
        String a = savedLogin("13740000071", "阿黄").getUsername();
        ActivityController<MainActivity> mainA = signIn("13740000071", "阿黄");
        View dot = mainA.get().findViewById(R.id.unreadImg);
        // Before any message arrives the dot is hidden.
        assertEquals(View.GONE, dot.getVisibility());
        // B's sign-in switches accounts, but A's main screen stays alive and must show the dot
        // once B's messages arrive.
        MyP2PMessageActivity chatB = chatFromMatch(signIn("13740000072", "小黑").get(), a);
        send(chatB, "在吗");
        send(chatB, "一起遛狗吗");
        assertEquals(View.VISIBLE, dot.getVisibility());

        // A comes back to the app: the dot shows until A opens the conversation
        mainA.pause().stop().destroy();
        MainActivity main = signIn("13740000071", "阿黄").get();
        // The dot is still shown after the main screen is rebuilt, so unread state does not depend
        // on that screen instance.
        assertEquals(View.VISIBLE, main.findViewById(R.id.unreadImg).getVisibility());
        // the dot sits on the 消息 tab: the tabs stay clear of the avatar, and a tap on the avatar opens the profile
        View icon = main.findViewById(R.id.mineIcon), message = main.findViewById(R.id.messageTv);
        // The community tab must start to the right of the avatar icon's right edge, so the two
        // never overlap.
        assertTrue(left(main.findViewById(R.id.communityTv)) > left(icon) + icon.getWidth());
        // The dot must start before the messages tab's right edge, so it sits on that tab.
        assertTrue(left(main.findViewById(R.id.unreadImg)) < left(message) + message.getWidth());
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // The tap goes through the decor view at the icon's centre in window coordinates, so the
        // topmost view at that point receives it, not just the icon.
        tap(main.getWindow().getDecorView(), at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f);
        idle();
        assertEquals(PersonActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ListView recent = main.findViewById(R.id.nim_recent_list);
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        started(main, MyP2PMessageActivity.class);
        // Opening the conversation marks it read, which hides the dot.
        assertEquals(View.GONE, main.findViewById(R.id.unreadImg).getVisibility());
    }

    private static int left(View view) {
        int[] at = new int[2];
        // Screen coordinates give the left edge as the user sees it, whatever the view nesting.
        view.getLocationOnScreen(at);
        return at[0];
    }

    /** A's report screen on B, opened from the chat's report icon, with storage access granted. */
    private PostActivity reportScreen(String phoneA, String phoneB) {
        String b = savedLogin(phoneB, "小黑").getUsername();
        MyP2PMessageActivity chat = chatFromMatch(signIn(phoneA, "阿黄").get(), b);
        View jubao = chat.findViewById(R.id.nim_jubao_img);
        // The report icon must be visible in the chat before it is clicked.
        assertTrue(jubao.isShown());
        jubao.performClick();
        // Storage permissions are granted before started builds the report screen from the chat's
        // intent.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return started(chat, PostActivity.class);
    }

    /** Picks a screenshot in the system picker. */
    private static void pickImage(PostActivity report) throws Exception {
        report.findViewById(R.id.screenImg).performClick();
        // Clicking the screenshot slot must start an ACTION_PICK request for a result.
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(report.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 40x40 PNG is written so the report screen receives a file that decodes as an
            // image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker result returns the file URI with RESULT_OK, as the system picker would.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
    }

    private static int reportsOf(Object userid) {
        int n = 0;
        for (Map<String, Object> r : server.reports()) {
            // equals on Object means the id must have the same type the server stores, which is
            // why callers pass the value read from server.account.
            if (userid.equals(r.get("userid"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void reportChatUserLandsOnServer() throws Exception {
        PostActivity report = reportScreen("13740000041", "13740000042");
        // The reporter is matched by userid, while the reported user is matched by the chat
        // username in touserid.
        Object a = server.account("13740000041").get("userid");
        Object b = server.account("13740000042").get("username");
        pickImage(report);
        ((EditText) report.findViewById(R.id.reportEdt)).setText("发广告骚扰");
        report.findViewById(R.id.finishTv).performClick();
        // A successful submit closes the report screen; the toast is checked only after that.
        waitFor(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> landed = null;
        // The last report aimed at B is kept if there are several.
        for (Map<String, Object> r : server.reports()) {
            if (b.equals(r.get("touserid"))) {
                landed = r;
            }
        }
        assertEquals("user", landed.get("kind"));
        assertEquals(a, landed.get("userid"));
        assertEquals("发广告骚扰", landed.get("content"));
        // A non-empty image field shows the picked screenshot went along with the report.
        assertFalse(((String) landed.get("image")).isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // images decode as on a device
    public void reportWithAFileThatIsNoPictureFails() throws Exception {
        PostActivity report = reportScreen("13740000081", "13740000082");
        File note = new File(report.getCacheDir(), "note.png");
        // A file with a .png name but text inside, so decoding it under native graphics fails.
        Files.write(note.toPath(), "no picture".getBytes());
        report.findViewById(R.id.screenImg).performClick();
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
        ((EditText) report.findViewById(R.id.reportEdt)).setText("骂人");
        report.findViewById(R.id.finishTv).performClick();
        waitFor(() -> "举报失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the finish button can be clicked again and the screen stays open for a
        // retry.
        assertTrue(report.findViewById(R.id.finishTv).isClickable());
        assertFalse(report.isFinishing());
    }

    @Test
    public void reportNeedsImageAndText() throws Exception {
        PostActivity report = reportScreen("13740000051", "13740000052");
        Object userid = server.account("13740000051").get("userid");
        EditText input = report.findViewById(R.id.reportEdt);
        input.setText("骂人");
        report.findViewById(R.id.finishTv).performClick();
        // With text but no screenshot, the screenshot check comes first and nothing is sent.
        assertEquals("请添加截图", ShadowToast.getTextOfLatestToast());

        pickImage(report);
        input.setText("");
        report.findViewById(R.id.finishTv).performClick();
        assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());
        // settle lets any pending work finish, so the checks below would see a report or a finish
        // if one had started.
        settle();
        assertFalse(report.isFinishing());
        assertEquals(0, reportsOf(userid));

        // 700 characters are typed, but the counter stops at 600/600, so input is capped at 600.
        char[] full = new char[700];
        Arrays.fill(full, '字');
        input.setText(new String(full));
        TextView count = report.findViewById(R.id.countTv);
        assertEquals("600/600", count.getText().toString());
        // At the cap the counter turns opaque red.
        assertEquals(0xFFFF0000, count.getCurrentTextColor());
    }
}
