/*
 * Robolectric tests for the main screen. They cover tab switching and the EventBus events it
 * handles, the avatar, the posting menu, chat notifications and the reply extra. They also cover
 * the recommended match tiles, the camera pet-match flow, push-token upload and the double-back
 * exit. Most tests start through startMain: it stores a saved login, runs the launcher, and builds
 * MainActivity from the intent the launcher started. Outcomes are checked on the app's views, on
 * started intents taken with next, and on the server's records through server.account and posts.
 * Each test uses its own phone number so accounts stay apart.
 */
package com.briritix.wozhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.briritix.wozhua.activity.MainActivity;
import com.briritix.wozhua.activity.PersonActivity;
import com.briritix.wozhua.activity.PetMatchActivity;
import com.briritix.wozhua.activity.PostImageTestActivity;
import com.briritix.wozhua.activity.PostImgActivity;
import com.briritix.wozhua.activity.PostVideoActivity;
import com.briritix.wozhua.activity.PostVideoDetailTestActivity;
import com.briritix.wozhua.activity.ReplayListActivity;
import com.briritix.wozhua.activity.SelectLoginActivity;
import com.briritix.wozhua.bean.OpenMatchBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.chat.MyP2PMessageActivity;
import com.briritix.wozhua.custom.camera.CameraPreview;
import com.briritix.wozhua.custom.widget.MatchView;
import com.briritix.wozhua.push.MyHwPushService;
import com.briritix.wozhua.push.MyMiPushReceiver;
import com.briritix.wozhua.push.MyVivoPushReceiver;
import com.briritix.wozhua.request.RetrofitCallback;
import com.briritix.wozhua.request.RetrofitLoginManager;
import com.briritix.wozhua.request.RetrofitManager;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.SpUtil;
import com.heytap.msp.push.HeytapPushManager;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimIntent;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** Main screen, Match tab, pet match and push tokens. Phones 1372xxxxxxx. */
@RunWith(RobolectricTestRunner.class)
public class MainMatchTest extends AppTestBase {

    /** A returning user's start: the launcher logs the saved login in and opens the main screen. */
    private static ActivityController<MainActivity> startMain(String phone, String nick) {
        // The login must be stored before the launcher is built, because the launcher's started
        // intent is what opens the main screen.
        savedLogin(phone, nick);
        Activity launcher = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        idle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(launcher)).setup();
        settle();
        return main;
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Hears the page index the main screen sends its fragments. */
    public static class Pages {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(EventMessage m) {
            // Only type 15 events are recorded; their message is the page index as text.
            if (m.getType() == 15) seen.add(m.getMessage());
        }
    }

    @Test
    public void tabsSwitchPagesAndEventsAreHandled() throws Exception {
        MainActivity main = startMain("13720000001", "阿福").get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        Pages pages = new Pages();
        EventBus.getDefault().register(pages);
        // The main screen opens on page 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.postImg).getVisibility());
        main.findViewById(R.id.communityTv).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.postImg).getVisibility());
        // The selected tab's text turns #111111.
        assertEquals(Color.parseColor("#111111"), ((TextView) main.findViewById(R.id.communityTv)).getCurrentTextColor());
        // Every test keeps taps on the main screen more than a second of simulated time apart.
        pass(1100);
        main.findViewById(R.id.messageTv).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.postImg).getVisibility());
        assertEquals(Color.parseColor("#111111"), ((TextView) main.findViewById(R.id.messageTv)).getCurrentTextColor());
        // Only the two tab taps are recorded, because the listener was registered after the main
        // screen had started.
        assertEquals(Arrays.asList("0", "2"), pages.seen);

        // Type 12 with a boolean shows or hides the unread badge synchronously.
        EventBus.getDefault().post(new EventMessage(12, true));
        assertEquals(View.VISIBLE, main.findViewById(R.id.unreadImg).getVisibility());
        EventBus.getDefault().post(new EventMessage(12, false));
        assertEquals(View.GONE, main.findViewById(R.id.unreadImg).getVisibility());
        // a new avatar, a picture file as EditActivity leaves it
        File picked = new File(app().getFilesDir(), "new_avatar.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView avatar = main.findViewById(R.id.mineIcon);
        Object before = avatar.getDrawable();
        // Type 1 with a file path loads a new avatar asynchronously, so the test waits for a
        // different drawable.
        EventBus.getDefault().post(new EventMessage(1, picked.getAbsolutePath()));
        waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable() != before);
        assertFalse(main.isFinishing());
        // Type 8 finishes this main screen.
        EventBus.getDefault().post(new EventMessage(8, ""));
        assertTrue(main.isFinishing());
        // A second main screen, built without startMain, is finished by a type 18 event.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new EventMessage(18, ""));
        assertTrue(other.isFinishing());
    }

    @Test
    public void avatarOpensPersonScreen() {
        MainActivity main = startMain("13720000002", "小满").get();
        main.findViewById(R.id.mineIcon).performClick();
        Intent intent = next(main);
        assertEquals(PersonActivity.class.getName(), className(intent));
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        settle();
        // The nickname stored by savedLogin shows on the person screen.
        assertEquals("小满", ((TextView) person.findViewById(R.id.nickTv)).getText().toString());
    }

    @Test
    public void postMenuOpensImageAndVideoPosting() {
        ActivityController<MainActivity> c = startMain("13720000003", "豆豆");
        MainActivity main = c.get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0);   // a swipe to the community page
        main.findViewById(R.id.postImg).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.postText).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.postVideo).getVisibility());
        pass(1100);
        main.findViewById(R.id.postText).performClick();
        assertEquals(PostImgActivity.class.getName(), className(next(main)));
        c.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.postText).getVisibility());
        pass(1100);
        main.findViewById(R.id.postImg).performClick();
        pass(1100);
        main.findViewById(R.id.postVideo).performClick();
        assertEquals(PostVideoActivity.class.getName(), className(next(main)));
    }

    /** The peer's message as the chat cloud delivers it to this user. */
    private static void receiveFrom(String peer, String me, String text) throws Exception {
        IMMessage msg = MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, text);
        // The sender is set through the declared setFromAccount method by reflection, so the
        // message reads as sent by peer to me.
        Method from = msg.getClass().getDeclaredMethod("setFromAccount", String.class);
        from.setAccessible(true);
        from.invoke(msg, peer);
        NIMClient.getService(MsgService.class).sendMessage(msg, false);
    }

    @Test
    public void notificationOpensThatChat() throws Exception {
        String peer1 = savedLogin("13720000041", "来福").getUsername();
        String peer2 = savedLogin("13720000042", "旺财").getUsername();
        ActivityController<MainActivity> c = startMain("13720000004", "花卷");
        String me = SpUtil.getInstance(app()).getUserInfo().getUsername();
        // The main screen is stopped before the messages arrive; the test then expects one
        // notification per message.
        c.pause().stop();
        receiveFrom(peer1, me, "在吗");
        receiveFrom(peer2, me, "你好");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(2, all.size());
        for (Notification n : all) {
            // Tapping a notification relaunches the main screen with its saved intent, and the
            // main screen starts the chat.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            Intent chat = next(main);
            assertEquals(MyP2PMessageActivity.class.getName(), className(chat));
            // Each notification is matched to its sender by its text.
            assertEquals("在吗".equals(shadowOf(n).getContentText().toString()) ? peer1 : peer2, chat.getStringExtra("account"));
        }
    }

    @Test
    public void replyExtraOpensRepliesToMe() {
        savedLogin("13720000005", "年糕");
        Intent intent = new Intent(app(), MainActivity.class).putExtra("reply", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The "reply" extra makes the main screen start the replies list at once.
        assertEquals(ReplayListActivity.class.getName(), className(next(main)));
        // The pager stays on its default page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // with a chat notification's extra as well, the replies still win and no chat opens
        intent.putExtra(NimIntent.EXTRA_NOTIFY_CONTENT, MessageBuilder.createTextMessage("wz1", SessionTypeEnum.P2P, "hi"));
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(ReplayListActivity.class.getName(), className(next(main)));
        // Only one activity was started, so the chat extra opened nothing.
        assertNull(next(main));
    }

    /** The top-level posts on the server now, by title; and the recommendation's score of one. */
    private static Map<String, Map<String, Object>> posts() {
        // Keeps top-level (parent_id 0), undeleted posts; on a duplicate title the later post
        // wins.
        return server.posts().stream().filter(p -> ((Number) p.get("parent_id")).intValue() == 0 && !(Boolean) p.get("deleted"))
                .collect(Collectors.toMap(p -> (String) p.get("title"), p -> p, (x, y) -> y));
    }

    private static int score(Map<String, Object> p) {
        // Stars weigh 3, replies 2 and reads 1: 2 stars, 1 reply and 5 reads score 6 + 2 + 5 = 13.
        return ((List<?>) p.get("stars")).size() * 3 + ((Number) p.get("reply")).intValue() * 2 + ((Number) p.get("read")).intValue();
    }

    @Test
    public void matchTilesShowRecommendedPostsAndOpenThem() {
        ActivityController<MainActivity> c = startMain("13720000006", "芝麻");
        MainActivity main = c.get();
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.hv1, R.id.hv2, R.id.hv3}) {
            // Taps stay over a second apart, as in the other tests.
            if (id != R.id.hv1) pass(1100);
            TextView title = main.findViewById(id).findViewById(R.id.tv);
            // The tile's title is the key into posts(), so tile titles must be unique among
            // top-level posts.
            Map<String, Object> post = posts().get(title.getText().toString());
            // Tile titles use a non-default typeface.
            assertNotEquals(Typeface.DEFAULT, title.getTypeface());
            main.findViewById(id).performClick();
            Intent detail = next(main);
            // Image posts open the image detail and all others the video detail.
            assertEquals("image".equals(post.get("type")) ? PostImageTestActivity.class.getName()
                    : PostVideoDetailTestActivity.class.getName(), className(detail));
            // The parcelable listBean carries the post id as a string.
            assertEquals(String.valueOf(post.get("id")), detail.<PostListBean.DataBean.ListBean>getParcelableExtra("listBean").getId());
            opened.add(className(detail));
        }
        // The three recommended tiles must include both an image post and a video post.
        assertTrue(opened.contains(PostImageTestActivity.class.getName()) && opened.contains(PostVideoDetailTestActivity.class.getName()));

        // While the user is away, others read the least read post a lot; back on the match page it comes first.
        c.pause().stop();
        // The lowest-scored post.
        Map<String, Object> low = posts().values().stream().min(Comparator.comparingInt(MainMatchTest::score)).get();
        String lowTitle = (String) low.get("title");
        int top = posts().values().stream().mapToInt(MainMatchTest::score).max().getAsInt();
        String session = SpUtil.getInstance(app()).getUserInfo().getMy_token();
        // The loop sends top minus score(low) plus 1 reads, each adding 1 to the score: with low
        // at 4 and top at 10 that is 7 reads, giving 11, which is more than 10.
        for (int i = score(low); i <= top; i++) {
            RetrofitTopicManager.getInstance().readAdd(((Number) low.get("id")).intValue(), session);
        }
        // readAdd completes asynchronously, so the test waits for the server's count.
        waitFor(() -> score(posts().get(lowTitle)) > top);
        c.restart().start().resume();
        TextView first = main.findViewById(R.id.hv1).findViewById(R.id.tv);
        settle();
        // Resuming alone does not refresh the tiles.
        assertNotEquals(lowTitle, first.getText().toString());
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(0);                                   // swipes away and back
        pager.setCurrentItem(1);
        // Leaving and re-entering the match page reloads the tiles, and the most-read post comes
        // first.
        waitFor(() -> lowTitle.equals(first.getText().toString()));

        // the pages' views made anew, as a pager or the back stack does, fill again
        FragmentManager fm = main.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        TextView again = main.findViewById(R.id.hv1).findViewById(R.id.tv);
        waitFor(() -> lowTitle.equals(again.getText().toString()));
    }

    /** Opens the pet match from the Match tab, the camera preview starts, and takes a photo. */
    private static PetMatchActivity matchPet(MainActivity main) {
        // Permissions are granted before opening so the match screen can start the camera.
        shadowOf(app()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        pass(1100);
        main.findViewById(R.id.startMatchTv).performClick();
        Intent intent = next(main);
        assertEquals(PetMatchActivity.class.getName(), className(intent));
        PetMatchActivity match = Robolectric.buildActivity(PetMatchActivity.class, intent).setup().get();
        idle();
        CameraPreview preview = (CameraPreview) ((ViewGroup) match.findViewById(R.id.previewContainer)).getChildAt(0);
        // The fake surface holder does not create its surface itself, so its callbacks are invoked
        // by hand to start the preview.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        takePhoto(match);
        return match;
    }

    /** The match button, then the camera's next preview frame; waits for the matched users. */
    private static void takePhoto(PetMatchActivity match) {
        match.findViewById(R.id.startMatchTv).performClick();
        ViewGroup shown = match.findViewById(R.id.matchContainer);
        // Nothing is shown before a frame is delivered.
        assertEquals(0, shown.getChildCount());
        CameraPreview preview = (CameraPreview) ((ViewGroup) match.findViewById(R.id.previewContainer)).getChildAt(0);
        // Delivers one zero-filled 460800-byte preview frame; the match request follows from it
        // asynchronously.
        shadowOf(preview.getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        waitFor(() -> shown.getChildCount() > 0);
    }

    /** The matched users shown, by nickname. */
    private static Map<String, View> matched(PetMatchActivity match) {
        Map<String, View> m = new LinkedHashMap<>();
        ViewGroup shown = match.findViewById(R.id.matchContainer);
        for (int i = 0; i < shown.getChildCount(); i++) {
            View v = shown.getChildAt(i);
            // Only MatchView children count, keyed by nickname in display order; a repeated
            // nickname keeps the last view.
            if (v instanceof MatchView) m.put(((TextView) v.findViewById(R.id.nickTv)).getText().toString(), v);
        }
        return m;
    }

    @Test
    public void petMatchShowsMatchedUsersAndTapOpensChat() {
        PetMatchActivity match = matchPet(startMain("13720000007", "可乐").get());
        // a tap at the bottom right corner focuses there, within the camera's focus area space
        CameraPreview preview = (CameraPreview) ((ViewGroup) match.findViewById(R.id.previewContainer)).getChildAt(0);
        Camera.Parameters params = preview.getCamera().getParameters();
        // Allowing one focus area lets the preview set a focus area on tap.
        shadowOf(params).setMaxNumFocusAreas(1);
        preview.getCamera().setParameters(params);
        tap(preview, app().getResources().getDisplayMetrics().widthPixels - 1, app().getResources().getDisplayMetrics().heightPixels - 1);
        Rect focus = preview.getCamera().getParameters().getFocusAreas().get(0).rect;
        // Camera focus areas use -1000 to 1000 space, so a tap at the far corner gives a 200-wide
        // rect clamped at 1000.
        assertTrue(focus.toString(), focus.right <= 1000 && focus.bottom <= 1000 && focus.width() == 200);
        Map<String, View> shown = matched(match);
        // The matched set comes from the server's accounts; 橘子汽水 must not be among them.
        assertTrue(shown.keySet().toString(), shown.containsKey("布丁妈妈") && shown.containsKey("柯基大叔") && !shown.containsKey("橘子汽水"));
        // The match also saves the path of a recorded .mp4 video.
        assertTrue(SpUtil.getInstance(app()).getStringValue("match_video_path", "").endsWith(".mp4"));

        // Meanwhile another user signs up and opens matching; matching again finds them (the screen shows the
        // first five found), a tap opens a matched user's chat with the match result.
        AtomicReference<UserInfoBean> other = new AtomicReference<>();
        // Registers a new account with newLogin, then opens matching for it through openMatchBean
        // with that user's id.
        RetrofitLoginManager.getInstance().newLogin("2", "tx_3.png", "13720000008", "雪碧", (b, e) -> other.set(b));
        waitFor(() -> other.get() != null);
        AtomicReference<OpenMatchBean> opened = new AtomicReference<>();
        RetrofitManager.getInstance().openMatchBean(1, other.get().getData().getUserid() + "", new RetrofitCallback<OpenMatchBean>() {
            @Override
            public void onSuccess(OpenMatchBean b) {
                opened.set(b);
            }

            @Override
            public void onFailure() {
            }
        });
        waitFor(() -> opened.get() != null);
        takePhoto(match);
        // Tapping a matched user opens a chat with that user's account and the match result as
        // JSON, which now includes the new user.
        matched(match).get("柯基大叔").performClick();
        Intent chat = next(match);
        assertEquals(MyP2PMessageActivity.class.getName(), className(chat));
        assertEquals(server.account("13800000002").get("username"), chat.getStringExtra("account"));
        assertTrue(chat.getStringExtra("matchJson").contains("雪碧"));
    }

    @Test
    public void pushTokenUploadLandsOnServer() {
        // An OPPO manufacturer makes the app report device "oppo" with the Heytap register id as
        // its token.
        ShadowBuild.setManufacturer("OPPO");
        startMain("13720000009", "元宝");
        waitFor(() -> "oppo".equals(server.account("13720000009").get("device")));
        assertEquals(HeytapPushManager.getRegisterID(), server.account("13720000009").get("device_token"));

        // Clearing preferences lets the second startMain act as a fresh login.
        SpUtil.getInstance(app()).clearSp();
        ShadowBuild.setManufacturer("HUAWEI");
        // The EMUI property is set along with the manufacturer for the Huawei path.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0");
        startMain("13720000010", "汤圆");
        waitFor(() -> "huawei".equals(server.account("13720000010").get("device")));
        assertFalse(((String) server.account("13720000010").get("device_token")).isEmpty());
    }

    @Test
    public void pushUtilRefusesTokenUnlessAllRulesHold() {
        Context ctx = app();
        SpUtil sp = SpUtil.getInstance(ctx);
        sp.setStringValue("device_rom_type", "vivo");
        MyVivoPushReceiver vivo = new MyVivoPushReceiver();
        // With no saved user, the token is not stored.
        vivo.onReceiveRegId(ctx, "tok-0");                          // no saved user
        settle();
        assertNull(sp.getStringValue("device_token", null));
        UserInfoBean.DataBean me = savedLogin("13720000011", "团子");
        vivo.onReceiveRegId(ctx, "tok-1");
        // With a saved user and the vivo ROM type, the token is stored locally and on the server.
        waitFor(() -> "tok-1".equals(sp.getStringValue("device_token", null)));
        assertEquals("tok-1", server.account("13720000011").get("device_token"));
        // An empty token and tokens from other vendors' receivers leave the server at tok-1.
        vivo.onReceiveRegId(ctx, "");                               // empty token
        new MyHwPushService().onNewToken("tok-hw");                 // other vendors than the phone's
        new MyMiPushReceiver().onReceiveRegisterResult(ctx, new MiPushCommandMessage(Collections.singletonList("tok-mi")));
        settle();
        assertEquals("tok-1", server.account("13720000011").get("device_token"));
        // the token already sent is not sent again, though the server's copy changed meanwhile
        AtomicReference<Object> changed = new AtomicReference<>();
        // Changes the server's copy directly, leaving the local copy at tok-1.
        RetrofitLoginManager.getInstance().updateToken(me.getUserid() + "", "other", "vivo", (b, e) -> changed.set(b));
        waitFor(() -> changed.get() != null);
        // A token equal to the last one sent locally is not sent again, so the server keeps
        // "other".
        vivo.onReceiveRegId(ctx, "tok-1");
        settle();
        assertEquals("other", server.account("13720000011").get("device_token"));
        // A new token is sent.
        vivo.onReceiveRegId(ctx, "tok-2");
        waitFor(() -> "tok-2".equals(server.account("13720000011").get("device_token")));
    }

    @Test
    public void backTwiceWithinThreeSecondsExitsOffline() {
        MainActivity main = startMain("13720000012", "麻薯").get();
        // Sets online to 1 first so that the later change to 0 can be seen.
        RetrofitManager.getInstance().updateOnline("" + SpUtil.getInstance(app()).getUserInfo().getUserid(), 1);
        waitFor(() -> Integer.valueOf(1).equals(server.account("13720000012").get("online")));
        main.onBackPressed();
        assertEquals(main.getString(R.string.pressExit), ShadowToast.getTextOfLatestToast());
        // 3100 ms exceeds the three-second window, so the next press only shows the hint again.
        pass(3100);
        main.onBackPressed();                                       // too late: only the hint again
        assertFalse(main.isFinishing());
        // A second press within the window finishes the screen and sets the account offline on the
        // server.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        waitFor(() -> Integer.valueOf(0).equals(server.account("13720000012").get("online")));
    }
}
