/*
 * Publishes image and text posts and video posts through the app's own screens, then checks what
 * the test server stored and how the board list and "my posts" show them. A test signs in, opens
 * an editor from the post menu with compose, picks files and chooses a board through answer, which
 * builds each screen started for a result, lets a callback act on it and returns its result. After
 * tapping send it waits for the editor to finish, reads the stored record with lastPostOf, and
 * compares list titles through titles().
 */
package com.briritix.wozhua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritix.wozhua.activity.MainActivity;
import com.briritix.wozhua.activity.PersonActivity;
import com.briritix.wozhua.activity.PostImgActivity;
import com.briritix.wozhua.activity.PostVideoActivity;
import com.briritix.wozhua.activity.SelectLoginActivity;
import com.briritix.wozhua.activity.SelectTopicActivity;
import com.briritix.wozhua.activity.TopicDetailActivity;
import com.briritix.wozhua.bean.CatListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.util.SpUtil;
import com.google.gson.Gson;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerActivity;
import com.yuruiyin.richeditor.RichEditText;
import com.yuruiyin.richeditor.span.BlockImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Publishing: an image/text post and a video post, each into a board, then seen in the board and in my posts. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends AppTestBase {

    /** The returning user of that phone starts the app and lands on the main screen. */
    private static MainActivity signIn(String phone, String nickname) {
        // With a saved login, the launcher screen goes straight to MainActivity, which started()
        // returns.
        savedLogin(phone, nickname);
        SelectLoginActivity launcher = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        idle();
        return started(launcher, MainActivity.class);
    }

    /** Opens the post menu's entry (postText or postVideo) on the main screen or a board's list. */
    private static <T extends Activity> T compose(Activity host, int entry, Class<T> type) {
        host.findViewById(R.id.postImg).performClick();
        if (host instanceof MainActivity) {
            pass(1100); // the main screen takes one tap a second
        }
        host.findViewById(entry).performClick();
        // Permissions are granted after the entry is tapped but before started() builds the
        // editor, so the editor finds them already granted.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return started(host, type);
    }

    /** Taps the opener; the user works the screen it started for a result, whose answer comes back. */
    private static void answer(Activity screen, View opener, Class<? extends Activity> type, Consumer<Activity> user) {
        opener.performClick();
        // The opener must start the given activity for a result. The activity is built from that
        // intent so that it sees the same extras.
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(type.getName(), sent.intent.getComponent().getClassName());
        Activity other = Robolectric.buildActivity(type, sent.intent).setup().get();
        idle();
        user.accept(other);
        // The callback must have finished the other screen. Its result code and data are then
        // handed back to the opening screen.
        assertTrue(other.isFinishing());
        shadowOf(screen).receiveResult(sent.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        idle();
    }

    /** Picks the files in the system picker behind the kit's album screen. */
    private static void pick(Activity screen, View opener, File... files) {
        answer(screen, opener, ImagePickerActivity.class, picker -> {
            Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
            Intent result = new Intent();
            // The first file makes the clip with an empty label, and the rest are added as items.
            // An empty files array throws at files[0].
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            result.setClipData(clip);
            // Answering the system picker inside the kit's album screen is what makes that screen
            // finish with the chosen files.
            shadowOf(picker).receiveResult(system, Activity.RESULT_OK, result);
        });
    }

    /** Chooses the board of that name under the category in SelectTopicActivity. */
    private static void board(Activity screen, String category, String name) {
        answer(screen, screen.findViewById(R.id.topicContainer), SelectTopicActivity.class, select -> {
            RecyclerView boards = select.findViewById(R.id.twoLevelRecycler);
            // The boards are loaded asynchronously. The test waits for them before switching
            // category, so the second list can be searched.
            waitFor(() -> boards.getAdapter().getItemCount() > 0);
            tap(row(select.findViewById(R.id.oneLevelRecycler), R.id.oneTopicTv, category).findViewById(R.id.oneTopicTv), 5, 5);
            idle();
            row(boards, R.id.nameTv, name).performClick();
        });
        assertEquals(name, ((TextView) screen.findViewById(R.id.chooseTv)).getText().toString());
    }

    /**
     * Searches only the rows currently attached to the RecyclerView, so the row must be on screen.
     * Otherwise an AssertionError names the missing text.
     */
    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static File image(String name, int width, int height, int color) throws Exception {
        File file = new File(app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The newest post or comment of the phone's account on the server. */
    private static Map<String, Object> lastPostOf(String phone) {
        // The loop keeps the last matching entry in the server's list, and returns null if the
        // account has none.
        Map<String, Object> last = null;
        for (Map<String, Object> p : server.posts()) {
            last = phone.equals(p.get("author")) ? p : last;
        }
        return last;
    }

    /** The titles of the first two rows of a post list screen (TopicDetailActivity), scrolling to each. */
    private static List<String> titles(Activity list) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() > 1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Scrolling before each read is needed because findViewByPosition returns only rows
            // that are laid out.
            rows.scrollToPosition(i);
            idle();
            out.add(((TextView) rows.getLayoutManager().findViewByPosition(i).findViewById(R.id.titleTv)).getText().toString());
        }
        return out;
    }

    private static Activity myPosts(MainActivity main) {
        // The main screen takes one tap a second, so simulated time is advanced before tapping the
        // avatar.
        pass(1100);
        main.findViewById(R.id.mineIcon).performClick();
        PersonActivity person = started(main, PersonActivity.class);
        person.findViewById(R.id.myPostContainer).performClick();
        return started(person, TopicDetailActivity.class);
    }

    /** A board's list, opened as the Topic tab opens it. */
    private static Activity boardList(MainActivity main, String phone, String id, String name) {
        // Builds the board bean by hand and opens the list through TopicDetailActivity.start with
        // the account's token read from the server.
        CatListBean.DataBean.ChildsBean bean = new CatListBean.DataBean.ChildsBean();
        bean.setId(id);
        bean.setName(name);
        TopicDetailActivity.start(main, bean, false, false, (String) server.account(phone).get("my_token"));
        return started(main, TopicDetailActivity.class);
    }

    @Test
    public void imagePostsLandWithUploadsAndShowInBoardAndMyPosts() throws Exception {
        MainActivity main = signIn("13780000011", "橘子妈");
        PostImgActivity post = compose(main, R.id.postText, PostImgActivity.class);
        ((EditText) post.findViewById(R.id.titleEdt)).setText("橘猫晒太阳");
        RichEditText rich = post.findViewById(R.id.richEditText);
        rich.setText("午后的阳台");
        // The cursor is placed at the end so the picked images go after the first paragraph.
        rich.setSelection(rich.length());
        File a = image("sun-a.png", 300, 200, Color.rgb(240, 160, 40));
        File b = image("sun-b.png", 200, 400, Color.rgb(90, 160, 240));
        pick(post, post.findViewById(R.id.selectImgTv), a, b);
        // Text appended after the images becomes the caption of the last image.
        rich.getText().append("睡着了");
        board(post, "猫咪", "橘猫");
        post.findViewById(R.id.postTv).performClick();
        waitFor(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        Map<String, Object> landed = lastPostOf("13780000011");
        @SuppressWarnings("unchecked") Map<String, String> sent = (Map<String, String>) landed.get("sent");
        assertEquals("橘猫晒太阳", landed.get("title"));
        assertEquals("13", landed.get("place_id"));
        assertEquals("image", landed.get("type"));
        assertEquals("午后的阳台", sent.get("content"));
        // No text was typed between the two images, so the first image's text is empty. The
        // appended text belongs to the second image.
        assertEquals("", sent.get("content_0"));
        assertEquals("睡着了", sent.get("content_1"));
        // Each image reports its own size: width_0 is 300 from the first picture and height_1 is
        // 400 from the second.
        assertEquals("300", sent.get("width_0"));
        assertEquals("400", sent.get("height_1"));
        assertEquals("", sent.get("related"));
        for (String key : new String[]{sent.get("image_0"), sent.get("image_1")}) {
            // Every image key must point under the real image path and exist as an uploaded
            // object.
            assertTrue(key, key.startsWith("/wozhua/real/image/"));
            assertNotNull(key, server.object(key));
        }

        // a second post, from the board's own list, that starts with its image
        Activity list = boardList(main, "13780000011", "13", "橘猫");
        PostImgActivity second = compose(list, R.id.postText, PostImgActivity.class);
        ((EditText) second.findViewById(R.id.titleEdt)).setText("胖橘的新窝");
        pick(second, second.findViewById(R.id.selectImgTv), a);
        ((RichEditText) second.findViewById(R.id.richEditText)).getText().append("纸箱就是最好的窝");
        board(second, "猫咪", "橘猫");
        second.findViewById(R.id.postTv).performClick();
        waitFor(second::isFinishing);
        Map<String, Object> boxed = lastPostOf("13780000011");
        // A post that begins with an image has empty top-level content. The text lives with the
        // image instead.
        assertEquals("", boxed.get("content"));
        @SuppressWarnings("unchecked") Map<String, Object> only = ((List<Map<String, Object>>) boxed.get("images")).get(0);
        assertEquals("纸箱就是最好的窝", only.get("content"));
        assertNotNull(server.object((String) only.get("key")));

        // Lists show the newest post first, in the board and in my posts alike.
        List<String> both = Arrays.asList("胖橘的新窝", "橘猫晒太阳");
        assertEquals(both, titles(boardList(main, "13780000011", "13", "橘猫")));
        assertEquals(both, titles(myPosts(main)));
    }

    @Test
    public void videoPostsLandWithUploadsAndShowInBoardAndMyPosts() throws Exception {
        MainActivity main = signIn("13780000021", "柯基爸");
        PostVideoActivity post = compose(main, R.id.postVideo, PostVideoActivity.class);
        File video = new File(app().getCacheDir(), "walk.mp4");
        // A fixed seed makes the bytes repeat from run to run, so the upload can be compared byte
        // for byte.
        byte[] bytes = new byte[50000];
        new java.util.Random(7).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(120, 200, 90));
        // the device's decoder: the first frame of the file (the shadow's getFrameAtTime() reads the frame at 1 us)
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, frame);
        pick(post, post.findViewById(R.id.videoTv), video);
        assertEquals(View.VISIBLE, post.findViewById(R.id.videoContainer).getVisibility());
        ((EditText) post.findViewById(R.id.titleEdt)).setText("柯基追球");
        ((EditText) post.findViewById(R.id.contentEdt)).setText("短腿跑得飞快");
        board(post, "狗狗", "柯基");
        post.findViewById(R.id.postTv).performClick();
        waitFor(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        Map<String, Object> landed = lastPostOf("13780000021");
        @SuppressWarnings("unchecked") Map<String, String> sent = (Map<String, String>) landed.get("sent");
        assertEquals("video", landed.get("type"));
        assertEquals("柯基追球", landed.get("title"));
        assertEquals("短腿跑得飞快", landed.get("content"));
        assertEquals("21", landed.get("place_id"));
        assertTrue(sent.get("video").startsWith("/wozhua/real/video/"));
        // The stored video object must equal the written bytes exactly.
        assertArrayEquals(bytes, server.object(sent.get("video")));
        assertNotNull(server.object(sent.get("thumb")));
        // The cover size comes from the registered frame, which is 320 by 180.
        assertEquals("320", sent.get("thumb_w"));
        assertEquals("180", sent.get("thumb_h"));

        // a second one from the board's list, of a file without a readable frame: no cover
        Activity list = boardList(main, "13780000021", "21", "柯基");
        PostVideoActivity second = compose(list, R.id.postVideo, PostVideoActivity.class);
        File clip = new File(app().getCacheDir(), "nap.mp4");
        // This file has no frame registered with the shadow retriever, so the post is sent without
        // a cover.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        pick(second, second.findViewById(R.id.videoTv), clip);
        ((EditText) second.findViewById(R.id.titleEdt)).setText("午睡");
        board(second, "狗狗", "柯基");
        second.findViewById(R.id.postTv).performClick();
        waitFor(second::isFinishing);
        Map<String, Object> noCover = lastPostOf("13780000021");
        assertEquals("午睡", noCover.get("title"));
        // With no cover, the thumb field is stored empty while the video is still uploaded.
        assertEquals("", noCover.get("thumb"));
        assertNotNull(server.object((String) noCover.get("video")));

        List<String> both = Arrays.asList("午睡", "柯基追球");
        assertEquals(both, titles(boardList(main, "13780000021", "21", "柯基")));
        assertEquals(both, titles(myPosts(main)));
    }

    @Test
    public void imagePostChecksTitleBoardImageCountAndSession() throws Exception {
        // the screen without a saved login: a complete post still cannot be sent
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built without a saved login. The send checks are tested in order: title first, then
        // board.
        PostImgActivity post = Robolectric.buildActivity(PostImgActivity.class).setup().get();
        int before = server.posts().size();
        View send = post.findViewById(R.id.postTv);
        send.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.titleEdt)).setText("十张图");
        send.performClick();
        assertEquals("请选择话题", ShadowToast.getTextOfLatestToast());

        // 5 images, then 5 more of which only 4 fit; a tenth is refused
        File[] five = new File[5];
        for (int i = 0; i < five.length; i++) {
            five[i] = image("many-" + i + ".png", 40, 30, Color.rgb(40 * i, 100, 100));
        }
        RichEditText rich = post.findViewById(R.id.richEditText);
        pick(post, post.findViewById(R.id.selectImgTv), five);
        assertEquals(5L, images(rich));
        pick(post, post.findViewById(R.id.selectImgTv), five);
        // The second batch of five is capped at nine, so only four of it are added.
        assertEquals(9L, images(rich));
        pick(post, post.findViewById(R.id.selectImgTv), five[0]);
        // With nine images, a tenth is refused with a toast and the count stays at nine.
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(9L, images(rich));
        // one deleted makes room for one more
        deleteFirstImage(rich);
        // Deleting one leaves eight, and one wide image, 80 pixels across, brings the count back
        // to nine.
        pick(post, post.findViewById(R.id.selectImgTv), image("wide.png", 80, 30, Color.RED));
        assertEquals(9L, images(rich));

        board(post, "猫咪", "布偶");
        send.performClick();
        // Without a saved login, a complete post still fails, and the server gains no post.
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(post.isFinishing());
        assertEquals(before, server.posts().size());

        // refused by the server, then sent again with one image fewer: each image keeps its own size
        UserInfoBean.DataBean user = savedLogin("13780000031", "布偶控");
        user.setMy_token("expired");
        SpUtil.getInstance(app()).setStringValue("user_data", new Gson().toJson(user));
        // The latest toast already reads "发布失败", so the test waits for a new toast by count, not
        // by text.
        int toasts = ShadowToast.shownToastCount();
        send.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        // After removing the first image eight remain, and the wide image added last is now index
        // 7.
        deleteFirstImage(rich);
        // Saving the login again restores a valid token for the retry.
        savedLogin("13780000031", "布偶控");
        send.performClick();
        waitFor(post::isFinishing);
        @SuppressWarnings("unchecked") Map<String, String> sent = (Map<String, String>) lastPostOf("13780000031").get("sent");
        // width_7 is 80, from the wide image. No width_8 means only eight images were sent.
        assertEquals("80", sent.get("width_7"));
        assertEquals(null, sent.get("width_8"));
    }

    /** Taps the first image in the editor and confirms its deletion. */
    private static void deleteFirstImage(RichEditText rich) {
        BlockImageSpan[] spans = rich.getText().getSpans(0, rich.length(), BlockImageSpan.class);
        // The spans are sorted by their start offset, so the first image in text order is the one
        // deleted.
        Arrays.sort(spans, (x, y) -> rich.getText().getSpanStart(x) - rich.getText().getSpanStart(y));
        spans[0].getOnImageClickListener().onClick(spans[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
    }

    /** Images in the editor (blocks without a text type). */
    private static long images(RichEditText rich) {
        // Blocks without a block type are counted as images.
        return rich.getContent().stream().filter(block -> block.getBlockType() == null).count();
    }
}
