/*
 * Drives the profile screen (PersonActivity) and the screens it opens under Robolectric, and
 * checks the results in three places: on screen, in the saved preferences read through SpUtil, and
 * in the test server's records. Each test first stores a login through login(). It then builds the
 * profile either from the main screen (openProfile, which also keeps `main`) or on its own
 * (profile). Other accounts act through forum(), which posts form fields over HTTP the way a
 * second device would. Images load in the background, so avatar checks poll the colour of one
 * corner pixel instead of asserting at once.
 */
package com.briritix.wozhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritix.wozhua.activity.ChildCommentActivity;
import com.briritix.wozhua.activity.EditActivity;
import com.briritix.wozhua.activity.FeedbackActivity;
import com.briritix.wozhua.activity.IconActivity;
import com.briritix.wozhua.activity.MainActivity;
import com.briritix.wozhua.activity.PersonActivity;
import com.briritix.wozhua.activity.PostImageTestActivity;
import com.briritix.wozhua.activity.ReplayListActivity;
import com.briritix.wozhua.activity.SelectLoginActivity;
import com.briritix.wozhua.activity.WebViewActivity;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.dialog.SkipSettingPopWindow;
import com.briritix.wozhua.util.SpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.netease.nim.uikit.custom.util.RandomUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Profile and settings: PersonActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    /**
     * Set only by openProfile. Only tests that open the profile through the main screen may assert
     * on it, such as the check that logging out also finishes the main screen.
     */
    private MainActivity main;
    /**
     * The current user as returned by savedLogin. Tests change a field on it and save it again as
     * JSON under "user_data" to change what the app reads.
     */
    private UserInfoBean.DataBean me;
    /**
     * The key account() uses to look up this user's record on the server, so login() must run
     * before any account() call.
     */
    private String phone;

    @Test
    public void profileShowsAvatarNickAndUnreadBadge() throws Exception {
        // The friend exists only to reply as another account through its token. The profile's own
        // user is logged in afterwards by openProfile.
        UserInfoBean.DataBean friend = savedLogin("13730000002", "阿白");
        PersonActivity person = openProfile("13730000001", "小橘");   // registered with avatar tx_1.png
        assertEquals("小橘", text(person, R.id.nickTv));
        // avatarColour(1) samples the bundled avatar of index 1. Because the image loads
        // asynchronously, the test waits for that colour instead of reading it once.
        waitForColour(person.findViewById(R.id.iconImg), avatarColour(1));

        String post = newPost(me, "我家猫");
        forum("/api/post/post_reply", "session", friend.getMy_token(), "parent_id", post, "content", "好可爱", "type", "image");
        // A fresh profile screen is built after the reply exists. The badge view is looked up on
        // that new screen and then polled, since the unread state arrives asynchronously.
        View unread = profile("13730000001", "小橘", null).findViewById(R.id.unreadImg);
        waitFor(() -> unread.getVisibility() == View.VISIBLE);

        // another account: its saved avatar file comes first; the pushed count (event 17) drives the badge
        person = profile("13730000003", "大黄", picture("own.png", 0xff1565c0).getPath());
        waitForColour(person.findViewById(R.id.iconImg), 0xff1565c0);
        View badge = person.findViewById(R.id.unreadImg);
        // The badge is asserted straight after each post with no wait, so the event must change
        // its visibility while it is being delivered. A count of "2" shows the badge and "0" hides
        // it.
        EventBus.getDefault().post(new EventMessage(17, "2"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        EventBus.getDefault().post(new EventMessage(17, "0"));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void togglesReachServerAndSavedSettings() {
        // The friend's account is used only by chatNotified, as the second party of the chat.
        UserInfoBean.DataBean friend = savedLogin("13730000012", "旺财");
        PersonActivity person = profile("13730000011", "豆豆", null);
        SpUtil sp = SpUtil.getInstance(app());
        // flip clicks the switch and waits for its toast, so the server and preference checks
        // below run only after the switch has been handled.
        flip(person, R.id.agreeSwitch, "已关闭匹配");
        assertEquals(false, account().get("open_match"));
        // The default passed to getBooleanValue is the opposite of the expected value. A missing
        // key would therefore fail the assertion, which proves a value was actually written.
        assertFalse(sp.getBooleanValue("open_match", true));
        flip(person, R.id.agreeSwitch, "已开启匹配");
        assertEquals(true, account().get("open_match"));
        assertTrue(sp.getBooleanValue("open_match", false));
        // The server field is "fcm" while the saved key is "open_community". Both have to follow
        // the same switch.
        flip(person, R.id.agreeFcmSwitch, "已关闭社区消息推送");
        assertEquals(false, account().get("fcm"));
        assertFalse(sp.getBooleanValue("open_community", true));
        flip(person, R.id.agreeFcmSwitch, "已开启社区消息推送");
        assertEquals(true, account().get("fcm"));

        flip(person, R.id.agreeChatSwitch, "关闭聊天推送");
        // The chat switch has no server field. Its effect is measured by whether a chat message
        // raises a notification, and with || both the saved flag and the notification must be off.
        assertFalse(sp.getBooleanValue("open_chat", true) || chatNotified(friend));
        flip(person, R.id.agreeChatSwitch, "开启聊天推送");
        assertTrue(sp.getBooleanValue("open_chat", false) && chatNotified(friend));
        // The voice-message switches change only saved preferences, which is why no account()
        // check follows them.
        flip(person, R.id.agreeAutoSendSwitch, "已开启语音消息自动发送");
        assertTrue(sp.getBooleanValue("is_auto_send_audio_msg", false));
        flip(person, R.id.agreeAutoPlaySwitch, "已开启语音消息自动播放");
        // Flipping auto-play on and then off, with a default of true, proves that false was stored
        // rather than the key being absent.
        flip(person, R.id.agreeAutoPlaySwitch, "已关闭语音消息自动播放");
        assertFalse(sp.getBooleanValue("is_auto_play_audio_msg", true));
    }

    @Test
    public void notificationsOffPopLeadsToSystemSettings() {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // Notifications are disabled before the screen is built, so the settings popup shows as
        // the profile starts.
        shadowOf(nm).setNotificationsEnabled(false);
        PersonActivity person = profile("13730000021", "花花", null);
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop instanceof SkipSettingPopWindow && pop.isShowing());
        pop.getContentView().findViewById(R.id.confirmTv).performClick();
        // Confirming starts the system notification settings for a result, aimed at this app's
        // package.
        Intent settings = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // Coming back cancelled while notifications are still off leaves the popup up.
        shadowOf(person).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(pop.isShowing());                      // back with notifications still off
        shadowOf(nm).setNotificationsEnabled(true);
        // Once notifications are enabled and the result comes back, the popup closes.
        shadowOf(person).receiveResult(settings, Activity.RESULT_OK, null);
        assertFalse(pop.isShowing());

        profile("13730000022", "草草", null);          // notifications on: no pop
        // assertSame shows that no new popup window was created for a profile opened with
        // notifications on.
        assertSame(pop, shadowOf(app()).getLatestPopupWindow());
    }

    @Test
    public void logOutClearsStoresAndClosesMain() {
        PersonActivity person = openProfile("13730000031", "球球");
        // Both stores are seeded with an entry so that the later emptiness check shows they were
        // actually cleared, not merely empty to begin with.
        app().getSharedPreferences("friends_info", 0).edit().putString("wz1", "{}").commit();
        app().getSharedPreferences("is_friend_info", 0).edit().putInt("wz1", 1).commit();
        person.findViewById(R.id.logoutTv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出登录？", shadowOf(dialog).getMessage().toString());
        // The negative button is pressed first. It must leave the screen open and the saved user
        // in place.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(person.isFinishing());
        assertTrue(SpUtil.getInstance(app()).getUserInfo() != null);

        person.findViewById(R.id.logoutTv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The message argument names the store that still holds data when an assertion fails.
        for (String store : new String[]{"user_info", "friends_info", "is_friend_info"}) {
            assertTrue(store, app().getSharedPreferences(store, 0).getAll().isEmpty());
        }
        assertEquals(SelectLoginActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
        assertTrue(person.isFinishing());
        // Only valid here because openProfile set `main`. Logging out also finishes the main
        // screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void agreementAndPrivacyOpenWebPages() {
        PersonActivity person = profile("13730000041", "可可", null);
        // Each pair holds the expected title and the final path segment of the loaded document
        // URL. Its index matches the view id at the same index in `ids`.
        String[][] links = {{"用户协议", "agreement"}, {"隐私政策", "privacy"}};
        int[] ids = {R.id.userTermTv, R.id.privacyTV};
        for (int i = 0; i < 2; i++) {
            WebViewActivity web = start(person.findViewById(ids[i]), person, WebViewActivity.class);
            assertEquals(links[i][0], text(web, R.id.titleTv));
            assertEquals("http://app-api.example/document/" + links[i][1],
                    shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void editNicknameAndAvatarUpdatesProfileAndMain() throws Exception {
        PersonActivity person = openProfile("13730000051", "咪咪");
        // The permission is granted before EditActivity is built, so picking from the gallery is
        // allowed.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditActivity edit = openEdit(person);
        EditText nick = edit.findViewById(R.id.editNickEdt);
        assertEquals("咪咪", nick.getText().toString());
        nick.setText("咪咪二号");
        edit.findViewById(R.id.finishTv).performClick();
        // Saving goes through the server asynchronously, so the test waits for the edit screen to
        // finish before checking the three copies of the nickname.
        waitFor(edit::isFinishing);
        assertEquals("咪咪二号", account().get("nickname"));
        assertEquals("咪咪二号", SpUtil.getInstance(app()).getUserInfo().getNickname());
        assertEquals("咪咪二号", text(person, R.id.nickTv));

        edit = openEdit(person);
        // pick returns the same file, kept here to compare its length with the saved local copy.
        File photo = pick(edit, picture("cat.png", 0xff2e7d32));
        ((EditText) edit.findViewById(R.id.editNickEdt)).setText("橘座");
        edit.findViewById(R.id.finishTv).performClick();
        waitFor(edit::isFinishing);
        Map<String, Object> account = account();
        assertEquals("橘座", account.get("nickname"));
        String url = (String) account.get("avatar");
        // The URL must start with the server base plus "/avatar/". Stripping the base gives the
        // stored object's key, and that object must be non-empty.
        assertTrue(url, url.startsWith(server.baseUrl() + "/avatar/") && server.object(url.substring(server.baseUrl().length())).length > 0);
        assertEquals(url, SpUtil.getInstance(app()).getUserInfo().getAvatar());
        // The local avatar file saved under "avatar_path" has exactly the byte length of the
        // picked file.
        assertEquals(photo.length(), new File(SpUtil.getInstance(app()).getStringValue("avatar_path", null)).length());
        assertEquals("橘座", text(person, R.id.nickTv));
        waitForColour(person.findViewById(R.id.iconImg), 0xff2e7d32);
        // The main screen's avatar follows the edit too, which is why this test opens the profile
        // through openProfile.
        waitForColour(main.findViewById(R.id.mineIcon), 0xff2e7d32);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // images decode as on a device
    public void avatarThatIsNoPictureFails() throws Exception {
        PersonActivity person = profile("13730000101", "饭团", null);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditActivity edit = openEdit(person);
        File note = new File(app().getExternalCacheDir(), "note.png");
        // The file has a .png name but holds text, so only its content can make the upload fail.
        Files.write(note.toPath(), "no picture".getBytes());
        pick(edit, note);
        edit.findViewById(R.id.finishTv).performClick();
        // After the failure toast the edit screen stays open.
        waitForToast("failure");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void iconViewerSavesAvatar() throws Exception {
        PersonActivity person = profile("13730000061", "皮皮", null);
        // Write permission is needed because saving copies the avatar into storage.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the bundled avatar is no file: it is saved from the app's own picture
        IconActivity icon = start(person.findViewById(R.id.iconImg), person, IconActivity.class);
        icon.findViewById(R.id.downLoadImg).performClick();
        // The toast message is used as the assertion's message. substring(5) drops the
        // five-character prefix "已保存到：" and leaves the saved file path.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已保存到："));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(5)).length() > 0);

        // an avatar on the server: downloaded, then saved
        me.setAvatar(forum("/api/post/cat_list").getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonArray("childs").get(0).getAsJsonObject().get("url").getAsString());
        SpUtil.getInstance(app()).setStringValue("user_data", new Gson().toJson(me));
        icon = start(person.findViewById(R.id.iconImg), person, IconActivity.class);
        View save = icon.findViewById(R.id.downLoadImg);
        // The save button only becomes visible once the download completes.
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        save.performClick();
        // An in-progress toast appears immediately, and the final path toast comes later.
        assertEquals("正在保存…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("已保存到："));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(5)).length() > 0);
    }

    @Test
    public void feedbackThanksAndCloses() {
        PersonActivity person = profile("13730000071", "毛毛", null);
        FeedbackActivity feedback = start(person.findViewById(R.id.feedbackTv), person, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedbackEdt)).setText("希望多一些猫咪的板块和话题");
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The current network info is kept so that it can be restored after simulating no
        // connection.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes submitting show the network error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        feedback.findViewById(R.id.finishTv).performClick();
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        feedback = start(person.findViewById(R.id.feedbackTv), person, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedbackEdt)).setText("  头像能不能支持裁剪一下呢？  ");
        feedback.findViewById(R.id.finishTv).performClick();
        assertEquals("非常感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // The screen stays open until 1000 ms of simulated time have passed, and then finishes.
        pass(1000);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void repliesToMeListAndRowOpening() throws Exception {
        UserInfoBean.DataBean friend = savedLogin("13730000082", "阿白");
        // The setup chains four items. The friend's post, my post, my image comment on his post,
        // the friend's image reply to my post, and the friend's four-line two-image reply to my
        // comment.
        String hisPost = newPost(friend, "狗狗洗澡");
        PersonActivity person = profile("13730000081", "丸子", null);
        String myPost = newPost(me, "我家猫");
        String myComment = forum("/api/post/post_reply", "session", me.getMy_token(), "parent_id", hisPost, "content", "好干净",
                "type", "image", "image_0", "/wozhua/real/image/c.jpg", "width_0", "10", "height_0", "10")
                .getAsJsonObject("data").get("id").getAsString();
        forum("/api/post/post_reply", "session", friend.getMy_token(), "parent_id", myPost, "content", "好萌",
                "type", "image", "image_0", "/wozhua/real/image/r.jpg", "width_0", "10", "height_0", "10");
        forum("/api/post/post_reply", "session", friend.getMy_token(), "parent_id", myComment, "content", "谢谢\n二\n三\n四",
                "type", "image", "image_0", "/wozhua/real/image/a.jpg", "image_1", "/wozhua/real/image/b.jpg");

        // The list shows the two replies addressed to me.
        ReplayListActivity list = start(person.findViewById(R.id.myInfoContainer), person, ReplayListActivity.class);
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        waitFor(() -> recycler.getAdapter().getItemCount() == 2 && recycler.findViewHolderForAdapterPosition(1) != null);
        // Row 0 is the newest item, the friend's reply to my comment, and row 1 is the reply to my
        // post.
        View row0 = recycler.findViewHolderForAdapterPosition(0).itemView;   // newest first
        View row1 = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("阿白", text(row0, R.id.nickTv));
        // The title line shows the text that was replied to, here my comment.
        assertEquals("好干净", text(row0, R.id.titleTv));
        // A reply that carries an image gets " [图片]" appended to its text.
        assertEquals("好萌 [图片]", text(row1, R.id.contentTv));
        assertEquals("我家猫", text(row1, R.id.titleTv));
        // a reply longer than three lines is cut and offers the whole, also when its row is bound again
        waitFor(row0.findViewById(R.id.picComImg)::isShown);
        recycler.getAdapter().bindViewHolder(recycler.findViewHolderForAdapterPosition(0), 0);
        settle();
        assertTrue(row0.findViewById(R.id.picComImg).isShown());
        row0.findViewById(R.id.replayContainer).performClick();
        // Opening a comment row starts ChildCommentActivity with a "listBean" whose id is that
        // comment's id. The intent is kept so the thread screen can be built later.
        Intent thread = assertOpened(list, ChildCommentActivity.class, myComment);
        row1.findViewById(R.id.replayContainer).performClick();
        // A reply to a post opens PostImageTestActivity for that post.
        assertOpened(list, PostImageTestActivity.class, myPost);
        // the first row reused for my post, which has no picture, keeps none of my comment's
        assertTrue(row0.findViewById(R.id.contentImg).isShown());
        recycler.getAdapter().bindViewHolder(recycler.findViewHolderForAdapterPosition(0), 1);
        // Rebinding row 0's holder to position 1, my post without a picture, must hide the picture
        // left from my comment.
        assertFalse(row0.findViewById(R.id.contentImg).isShown());

        // the thread under my comment: the reply's row reused for my comment shows its one picture, no grid,
        // and reports my comment
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The thread screen is built from the intent captured when the comment row was clicked.
        RecyclerView rows = Robolectric.buildActivity(ChildCommentActivity.class, thread).setup().get().findViewById(R.id.childRecycler);
        waitFor(() -> rows.getAdapter().getItemCount() == 4 && rows.findViewHolderForAdapterPosition(3) != null);
        RecyclerView.ViewHolder reused = rows.findViewHolderForAdapterPosition(3);
        // Position 3 shows the image grid. Rebinding that holder to position 1 must hide the grid
        // again.
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.imgRecycler).getVisibility());
        rows.getAdapter().bindViewHolder(reused, 1);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.imgRecycler).getVisibility());
        reused.itemView.findViewById(R.id.moreImg).performClick();
        // The more menu opens a popup of reasons, and clicking the first one sends a report.
        shadowOf((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.reasonListView)).performItemClick(0);
        waitForToast("举报成功");
        // The server's last report must name my comment, compared as an Integer.
        assertEquals(Integer.valueOf(myComment), server.reports().get(server.reports().size() - 1).get("post_id"));

    }

    @Test
    public void refusingBranches() throws Exception {
        // empty nickname: asked for one, nothing sent
        PersonActivity person = profile("13730000091", "团子", picture("old.png", 0xff00838f).getPath());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditActivity edit = openEdit(person);
        ((EditText) edit.findViewById(R.id.editNickEdt)).setText("");
        edit.findViewById(R.id.finishTv).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The server nickname is still the original, so nothing was sent.
        assertEquals("团子", account().get("nickname"));

        // the server refuses the avatar (an account it does not know): the old avatar comes back
        me.setUserid(1);
        SpUtil.getInstance(app()).setStringValue("user_data", new Gson().toJson(me));
        edit = openEdit(person);
        ImageView chosen = edit.findViewById(R.id.chooseIconImg);
        // The preview starts on the saved old avatar, the file stored under "avatar_path".
        waitForColour(chosen, 0xff00838f);
        pick(edit, picture("dog.png", 0xff6a1b9a));
        // The test waits until the preview has left the old colour, so that the later return to it
        // is meaningful.
        waitFor(() -> !near(colour(chosen), 0xff00838f));
        edit.findViewById(R.id.finishTv).performClick();
        waitForToast("failure");
        assertFalse(edit.isFinishing());
        waitForColour(chosen, 0xff00838f);

        // feedback shorter than 10 characters once trimmed
        FeedbackActivity feedback = start(person.findViewById(R.id.feedbackTv), person, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedbackEdt)).setText("   很好用很好用    ");
        feedback.findViewById(R.id.finishTv).performClick();
        assertEquals("请填写不少于10个字的反馈建议", ShadowToast.getTextOfLatestToast());

        // no saved user: a random bundled avatar is kept, and the server switches do nothing
        SpUtil.getInstance(app()).clearSp();
        ShadowToast.reset();
        PersonActivity nobody = Robolectric.buildActivity(PersonActivity.class).setup().get();
        String path = SpUtil.getInstance(app()).getStringValue("avatar_path", "");
        // A random bundled avatar is copied into the files dir as tx_N.png, with N from 1 to 6.
        assertTrue(path, path.matches(app().getFilesDir() + "/tx_[1-6]\\.png"));
        // For ".../tx_3.png" the last five characters are "3.png", so charAt(length - 5) is '3',
        // and subtracting '0' gives index 3.
        waitForColour(nobody.findViewById(R.id.iconImg), avatarColour(path.charAt(path.length() - 5) - '0'));
        nobody.findViewById(R.id.agreeSwitch).performClick();
        nobody.findViewById(R.id.agreeFcmSwitch).performClick();
        settle();
        // The toast log was reset above, so null means neither switch showed any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Neither switch writes its preference without a saved user.
        assertFalse(app().getSharedPreferences("user_info", 0).contains("open_match"));
        assertFalse(app().getSharedPreferences("user_info", 0).contains("open_community"));
    }

    // ---- helpers ----

    /** A returning user on the main screen taps the avatar. */
    private PersonActivity openProfile(String phone, String nick) {
        // Logs in without changing "avatar_path", then opens the profile by tapping the avatar on
        // a freshly built main screen.
        login(phone, nick, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return start(main.findViewById(R.id.mineIcon), main, PersonActivity.class);
    }

    /** The same user's profile screen opened on its own (the main screen left out to keep tests quick). */
    private PersonActivity profile(String phone, String nick, String avatarPath) {
        login(phone, nick, avatarPath);
        // idle() after setup lets posted main-thread work from startup run before the test
        // inspects the screen.
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        idle();
        return person;
    }

    private void login(String phone, String nick, String avatarPath) {
        // phone is set before savedLogin so that account() always reads the user logged in last.
        this.phone = phone;
        me = savedLogin(phone, nick);
        // A null path leaves any earlier "avatar_path" value as it is.
        if (avatarPath != null) {
            SpUtil.getInstance(app()).setStringValue("avatar_path", avatarPath);
        }
    }

    private <T extends Activity> T start(View click, Activity from, Class<T> type) {
        // The click is expected to start exactly the given activity. That activity is then built
        // from the same intent, so it receives the extras the source screen put in.
        click.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    private EditActivity openEdit(PersonActivity person) {
        return start(person.findViewById(R.id.editNameTv), person, EditActivity.class);
    }

    private static Intent assertOpened(Activity from, Class<?> type, String id) {
        // Reads the next started intent and checks both its target class and the id of the
        // parcelled "listBean" extra.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(id, ((PostListBean.DataBean.ListBean) next.getParcelableExtra("listBean")).getId());
        return next;
    }

    /** Taps the avatar row and picks the file in the system gallery. */
    private static File pick(EditActivity edit, File photo) {
        edit.findViewById(R.id.iconContainer).performClick();
        // The avatar row must start a pick intent for a result. The chosen file is then returned
        // as that result's data Uri.
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        return photo;
    }

    private Map<String, Object> account() {
        return server.account(phone);
    }

    /** Both of us online in chat, the friend writes to me: whether a status bar notification comes up. */
    private boolean chatNotified(UserInfoBean.DataBean friend) {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // Existing notifications are cleared so that only one raised by this message counts.
        nm.cancelAll();
        // Both accounts are logged in with the chat SDK before a text message is sent in a
        // one-to-one session keyed by my username.
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.getUsername(), me.getToken()));
        NIMClient.getService(AuthService.class).login(new LoginInfo(friend.getUsername(), friend.getToken()));
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage(me.getUsername(), SessionTypeEnum.P2P, "在吗"), false);
        return !shadowOf(nm).getAllNotifications().isEmpty();
    }

    private static void flip(Activity activity, int id, String toast) {
        // Clicks the view, then blocks until the latest toast equals the expected text.
        activity.findViewById(id).performClick();
        waitForToast(toast);
    }

    private static void waitForToast(String text) {
        // Compares the latest toast text exactly.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int avatarColour(int n) {
        // Decodes the bundled avatar of that index and samples pixel (2, 2), the same spot
        // colour() reads.
        return BitmapFactory.decodeResource(app().getResources(), RandomUtil.getAvatarIdByIndex(n)).getPixel(2, 2);
    }

    /** Waits until the image shown has about that colour in its corner (images load in the background). */
    private static void waitForColour(ImageView view, int colour) {
        waitFor(() -> near(colour(view), colour));
    }

    private static int colour(ImageView view) {
        // Returns 0 when no bitmap is shown yet, which near() matches only against colours whose
        // red, green and blue are all at most 16.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(2, 2) : 0;
    }

    private static boolean near(int a, int b) {
        // Compares the blue, green and red bytes (shifts 0, 8, 16) and ignores alpha. For example,
        // 0xff1565c0 against 0xff1a60c8 differs by 5, 5 and 8, which is within the tolerance of
        // 16.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 16) {
                return false;
            }
        }
        return true;
    }

    private static File picture(String name, int colour) throws Exception {
        // A 48 by 48 bitmap filled with one colour, so any pixel, including (2, 2), has that
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(app().getExternalCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String newPost(UserInfoBean.DataBean author, String title) throws Exception {
        // Creates an image-type post as the given author and returns the new post's id from the
        // response's "data".
        return forum("/api/post/post_add", "session", author.getMy_token(), "place_id", "11", "title", title,
                "content", title, "type", "image").getAsJsonObject("data").get("id").getAsString();
    }

    /** Another device's request to the forum server (form fields as name, value pairs). */
    private static JsonObject forum(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields come in name, value pairs, so the count must be even or fields[i + 1] throws.
        // Only values are URL-encoded, so ("content", "a b") becomes "content=a+b".
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A non-success status makes getInputStream throw, so a refused request fails the test
        // here.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
