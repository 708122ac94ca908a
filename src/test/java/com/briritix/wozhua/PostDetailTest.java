/*
 * Drives the post-detail screens end to end under Robolectric. Every test enters the way a user
 * does: a saved login, the launcher, the main screen, the community feed, then a tap on a post by
 * its title. Each test then clicks views, popups and started activities, and checks the result
 * twice: once in what the lists and toasts show, and once in the posts, stored objects and reports
 * held by the shared test server. The helpers fall into four groups: navigation (openFromFeed,
 * pick, popup, loadMore, until), reading the screen (text, toast, shown, row), reading server
 * state (idOf, under, thread), and seeding data through the app's own request layer (reply,
 * ensureComments, picture).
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
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briritix.wozhua.activity.*;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.widget.MGsyVideoView;
import com.briritix.wozhua.oss.OssService;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.SpUtil;
import com.google.gson.Gson;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerActivity;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Post detail (image and video), paged comments, replies, full comments with media, threads, image viewers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PostDetailTest extends AppTestBase {

    /**
     * Prefix of the toast that follows every save; tests cut it off to get the saved file's path.
     */
    private static final String SAVED = "已保存到：";
    /**
     * The user logged in by the latest openFromFeed call, so it is null until that runs. The like
     * checks read its id, and replyRules writes it back as JSON to restore the session.
     */
    private UserInfoBean.DataBean me;

    @Before
    public void device() {
        // Granted before each test so the picker, camera and save flows go ahead without stopping
        // at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric decodes no media: every video is a 5 s clip that starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void imagePostShowsImagesCommentsAndLikes() {
        // The phone passed here becomes the saved login, and its last four digits become part of
        // the nickname the screens show.
        PostImageTestActivity a = openFromFeed("13770000101", "布丁第一次洗澡", PostImageTestActivity.class);
        int id = idOf("布丁第一次洗澡");
        assertEquals("布偶", text(a, R.id.topicTv));
        RecyclerView content = a.findViewById(R.id.contentRecycler);
        assertEquals("紧张得一动不动。", text(content.getChildAt(0), R.id.contentTv));
        assertEquals("洗澡前", text(content.getChildAt(1), R.id.contentTv_2));
        assertEquals("洗完吹干，蓬松了一圈", text(content.getChildAt(2), R.id.contentTv_2));
        assertTrue(content.getChildAt(2).findViewById(R.id.img).isShown());
        // All comments directly under the post, in the order the server holds them.
        List<String> all = texts(under(id));
        // A page holds at most 20 comments; the min covers posts with fewer. For example, 7
        // comments gives subList(0, 7).
        waitFor(() -> shown(a.findViewById(R.id.commentRecycler)).equals(all.subList(0, Math.min(20, all.size()))));
        // The counter shows the post's total comment count, not the size of the loaded page.
        assertEquals(String.valueOf(all.size()), text(a, R.id.commentTv));

        // Liking is a toggle. The count changes at once on screen, and the server's stars list
        // gains or loses this user's id afterwards, so the server side is awaited.
        int stars = Integer.parseInt(text(a, R.id.likeTv));
        a.findViewById(R.id.likeTv).performClick();
        assertEquals(String.valueOf(stars + 1), text(a, R.id.likeTv));
        waitFor(() -> ((List<?>) post(id).get("stars")).contains(me.getUserid()));
        a.findViewById(R.id.likeTv).performClick();
        assertEquals(String.valueOf(stars), text(a, R.id.likeTv));
        waitFor(() -> !((List<?>) post(id).get("stars")).contains(me.getUserid()));
    }

    @Test
    public void videoPostPlaysOverBlurredCoverAndOpensFullScreen() {
        PostVideoDetailTestActivity v = openFromFeed("13770000201", "柯基追球", PostVideoDetailTestActivity.class);
        assertEquals("短腿跑起来真快。", text(v, R.id.contentTv));
        // A video post's comments fit on one page here, so the whole list is compared with no cut.
        waitFor(() -> shown(v.findViewById(R.id.commentRecycler)).equals(texts(under(idOf("柯基追球")))));
        MGsyVideoView player = v.findViewById(R.id.gsyVideoPlayer);
        // The blurred cover is set as the first child's background only after loading finishes, so
        // the test waits until it is a BitmapDrawable.
        waitFor(() -> player.getChildAt(0).getBackground() instanceof BitmapDrawable);
        assertEquals(640, ((BitmapDrawable) player.getChildAt(0).getBackground()).getBitmap().getHeight());

        player.getChildAt(player.getChildCount() - 1).performClick();                 // the play button
        waitFor(() -> player.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
        player.getFullscreenButton().performClick();
        // Clicking full screen starts a separate activity; the checks below read its intent and
        // its own player.
        PlayVideoActivity full = started(v, PlayVideoActivity.class);
        // The URL is built from the server base, the bucket path segment and the seed object key.
        assertEquals(server.baseUrl() + "/niupivideo/wozhua/seed/video-102.mp4", full.getIntent().getStringExtra("url"));
        MGsyVideoView big = full.findViewById(R.id.gsyVideoPlayer);
        assertEquals("柯基追球", big.getTitleTextView().getText().toString());
        waitFor(() -> big.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
    }

    @Test
    public void videoDownloadSavesTheFile() throws Exception {
        PostVideoDetailTestActivity v = openFromFeed("13770000301", "柯基追球", PostVideoDetailTestActivity.class);
        // On the video detail screen the more icon starts the download. Success is reported only
        // through the toast carrying the saved path.
        v.findViewById(R.id.moreImg).performClick();
        waitFor(() -> toast().startsWith(SAVED));
        File saved = new File(toast().substring(SAVED.length()));
        assertTrue(saved.getPath().endsWith(".mp4"));
        // The saved file must match the seeded object byte for byte.
        assertArrayEquals(server.object("/wozhua/seed/video-102.mp4"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void quickReplyToPostAndToComment() {
        PostImageTestActivity a = openFromFeed("13770000401", "金毛和小朋友", PostImageTestActivity.class);
        int id = idOf("金毛和小朋友");
        // The count is taken before posting so the new comment shows up as exactly one more.
        int before = under(id).size();
        a.findViewById(R.id.commentHintTv).performClick();
        PopupWindow pop = popup();
        EditText box = pop.getContentView().findViewById(R.id.writeComEdt);
        assertEquals("请输入内容", box.getHint().toString());
        // The post button ignores an empty box and leaves the popup open.
        pop.getContentView().findViewById(R.id.postTv).performClick();        // nothing typed yet: nothing happens
        assertTrue(pop.isShowing());
        box.setText("好温馨");
        pop.getContentView().findViewById(R.id.postTv).performClick();
        waitFor(() -> "发布成功".equals(toast()));
        assertFalse(pop.isShowing());
        // The newest direct comment under the post, which is the one just posted.
        Map<String, Object> mine = last(id);
        assertEquals(before + 1, under(id).size());
        assertEquals("好温馨", mine.get("content"));
        assertEquals("13770000401", mine.get("author"));
        RecyclerView list = a.findViewById(R.id.commentRecycler);
        waitFor(() -> shown(list).contains("好温馨"));
        assertEquals(String.valueOf(before + 1), text(a, R.id.commentTv));

        // Replying to the new comment opens a popup whose header quotes the author's nickname and
        // the comment text. With this login that nickname ends in the phone's last four digits.
        row(list, "好温馨").findViewById(R.id.replayTv).performClick();
        pop = popup();
        assertEquals("回复[详情0401]: 好温馨", text(pop.getContentView(), R.id.parCommentTv));
        ((EditText) pop.getContentView().findViewById(R.id.writeComEdt)).setText("谢谢夸奖");
        pop.getContentView().findViewById(R.id.postTv).performClick();
        // The id comes back from the server map as some Number, so it is converted before
        // comparing with parent ids.
        int comment = ((Number) mine.get("id")).intValue();
        waitFor(() -> texts(under(comment)).equals(Collections.singletonList("谢谢夸奖")));
    }

    @Test
    public void fullCommentWithPicturesIsTurnedUploadedAndPosted() throws Exception {
        PostImageTestActivity a = openFromFeed("13770000501", "布丁第一次洗澡", PostImageTestActivity.class);
        int id = idOf("布丁第一次洗澡");
        a.findViewById(R.id.commentHintTv).performClick();
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.writeComEdt)).setText("布丁好乖");
        pop.findViewById(R.id.pictureTv).performClick();
        // The first file is 300 by 200 with an EXIF 90-degree turn, so once the turn is applied it
        // uploads as 200 wide and 300 high. The second is a plain PNG.
        pick(a, picture("turned.jpg", 300, 200, true), picture("flat.png", 120, 90, false));
        // Picking pictures from the quick popup hands the typed text and the pictures on to the
        // full comment screen.
        PostCommentActivity c = started(a, PostCommentActivity.class);
        assertEquals("布丁好乖", text(c, R.id.contentEdt));
        assertEquals(2, ((RecyclerView) c.findViewById(R.id.imgRecycler)).getAdapter().getItemCount());

        c.findViewById(R.id.postTv).performClick();
        waitFor(() -> "发布成功".equals(toast()));
        // After a successful post the full comment screen closes itself.
        assertTrue(c.isFinishing());
        Map<String, Object> reply = last(id);
        assertEquals("布丁好乖", reply.get("content"));
        List<?> images = (List<?>) reply.get("images");
        assertEquals(2, images.size());
        assertEquals(200, ((Map<?, ?>) images.get(0)).get("width"));                   // the EXIF turn was applied
        assertEquals(300, ((Map<?, ?>) images.get(0)).get("height"));
        for (Object image : images) {
            String key = (String) ((Map<?, ?>) image).get("key");
            assertTrue(key, key.matches("/wozhua/real/image/[0-9a-f-]+\\.jpg"));        // re-encoded, uploaded through OSS
            assertNotNull(BitmapFactory.decodeByteArray(server.object(key), 0, server.object(key).length));
        }
        waitFor(() -> shown(a.findViewById(R.id.commentRecycler)).contains("布丁好乖"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // images decode as on a device
    public void fullCommentWithAFileThatIsNoPictureFails() throws Exception {
        // The native graphics mode makes decoding strict, so a text file named like a JPEG fails
        // and the screen stays open.
        PostImageTestActivity a = openFromFeed("13770000502", "布丁第一次洗澡", PostImageTestActivity.class);
        a.findViewById(R.id.commentHintTv).performClick();
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.writeComEdt)).setText("布丁好乖");
        pop.findViewById(R.id.pictureTv).performClick();
        File note = new File(app().getCacheDir(), "note.jpg");
        Files.write(note.toPath(), "no picture".getBytes());
        pick(a, note);
        PostCommentActivity c = started(a, PostCommentActivity.class);
        c.findViewById(R.id.postTv).performClick();
        waitFor(() -> "发布失败".equals(toast()));
        assertFalse(c.isFinishing());
    }

    @Test
    public void commentThreadLoadsMoreTakesRepliesAndReports() throws Exception {
        int cute = idOf("好可爱！");
        String other = savedLogin("13770000097", "跟帖").getMy_token();
        // Tops the thread up to exactly 20 entries from another user, filling the first page. That
        // way a second load is needed, and a third finds nothing.
        for (int k = thread(cute).size(); k < 20; k++) {                                  // a full first page
            reply(other, cute, "跟帖" + k, null);
        }
        PostImageTestActivity a = openFromFeed("13770000601", "布丁第一次洗澡", PostImageTestActivity.class);
        row(a.findViewById(R.id.commentRecycler), "好可爱！").findViewById(R.id.messageTv).performClick();
        ChildCommentActivity t = started(a, ChildCommentActivity.class);
        RecyclerView list = t.findViewById(R.id.childRecycler);
        // The thread screen's first page is the first 20 entries of the thread in writing order.
        waitFor(() -> shown(list).equals(thread(cute).subList(0, 20)));
        // The second child row shows the parent comment itself.
        assertEquals("好可爱！", text(list.getChildAt(1), R.id.contentTv));
        // The first pull-up fetches what is left; the second gets nothing and shows the no-more
        // toast.
        loadMore(t.findViewById(R.id.smartRefresh));
        loadMore(t.findViewById(R.id.smartRefresh));
        assertEquals("没有更多评论了", toast());
        assertEquals(thread(cute), shown(list));

        row(list, "谢谢～").findViewById(R.id.replayTv).performClick();
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.writeComEdt)).setText("不客气");
        pop.findViewById(R.id.postTv).performClick();
        int thanks = idOf("谢谢～");
        waitFor(() -> texts(under(thanks)).contains("不客气"));
        // The reply counter on the row follows the server's count of direct replies to that
        // comment.
        waitFor(() -> text(row(list, "谢谢～"), R.id.messageTv).equals(String.valueOf(under(thanks).size())));
        // written after the end was reached: a pull-down, then a pull-up shows it
        SmartRefreshLayout refresh = t.findViewById(R.id.smartRefresh);
        // A pull-down reloads from the start, and the pull-up after it pages on past the earlier
        // end, picking up the reply written since.
        refresh.autoRefresh();
        until(() -> refresh.getState() == RefreshState.None);
        loadMore(refresh);
        waitFor(() -> shown(list).equals(thread(cute)));
        // a picture picked from the thread's reply popup goes on to the full comment screen
        row(list, "谢谢～").findViewById(R.id.replayTv).performClick();
        popup().getContentView().findViewById(R.id.pictureTv).performClick();
        pick(t, picture("thread.png", 60, 40, false));
        started(t, PostCommentActivity.class);

        row(list, "谢谢～").findViewById(R.id.moreImg).performClick();
        ListView reasons = popup().getContentView().findViewById(R.id.reasonListView);
        // Chooses the second reason, at position 1. The server must record it against the replied
        // comment's id.
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        waitFor(() -> "举报成功".equals(toast()));
        // The newest report is the last one in the server's list.
        Map<String, Object> report = server.reports().get(server.reports().size() - 1);
        assertEquals(thanks, report.get("post_id"));
        assertEquals("垃圾广告", report.get("reason"));
    }

    @Test
    public void aReusedThreadRowShowsItsOwnPicturesAndAClosedQuote() throws Exception {
        String other = savedLogin("13770000096", "引用").getMy_token();
        // One small PNG is reused for every picture in the chain below.
        File pic = picture("grid.png", 60, 40, false);
        reply(other, idOf("布丁玩逗猫棒"), "楼主好", null);
        // Seeds a chain: a reply with three pictures, then two replies to it. The first of those
        // has two pictures and the second has text only, so the two quote the same comment.
        reply(other, idOf("楼主好"), "三张\n二\n三\n四", Collections.nCopies(3, new GLImage(pic.getPath())));
        reply(other, idOf("三张\n二\n三\n四"), "两张", Collections.nCopies(2, new GLImage(pic.getPath())));
        reply(other, idOf("三张\n二\n三\n四"), "只有字", null);
        PostVideoDetailTestActivity v = openFromFeed("13770001101", "布丁玩逗猫棒", PostVideoDetailTestActivity.class);
        row(v.findViewById(R.id.commentRecycler), "楼主好").findViewById(R.id.messageTv).performClick();
        RecyclerView list = started(v, ChildCommentActivity.class).findViewById(R.id.childRecycler);
        // The row for the two-picture reply quotes the three-picture comment. Opening the quote
        // shows that comment's three pictures beside the row's own two.
        View two = row(list, "两张");
        two.findViewById(R.id.expandTv).performClick();                                 // the quote opens
        assertEquals(3, ((RecyclerView) two.findViewById(R.id.parImgRecycler)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) two.findViewById(R.id.imgRecycler)).getAdapter().getItemCount());
        // the row reused for the next reply to the same comment: its quote starts closed, without pictures
        RecyclerView.ViewHolder h = list.getChildViewHolder(two);
        // Binding the same holder to the next position copies recycling. The row must drop the
        // opened quote and the pictures left from the previous binding.
        list.getAdapter().bindViewHolder(h, h.getAdapterPosition() + 1);
        assertEquals("只有字", text(two, R.id.contentTv));
        assertEquals("全部", text(two, R.id.expandTv));
        assertEquals(View.GONE, two.findViewById(R.id.parImgRecycler).getVisibility());
    }

    @Test
    public void imageViewersSwipeAndSave() throws Exception {
        // Seeded before the screen opens, so the picture comment is in the first page loaded.
        replyWithPicture(idOf("布丁第一次洗澡"), picture("one.png", 200, 150, false));
        PostImageTestActivity a = openFromFeed("13770000701", "布丁第一次洗澡", PostImageTestActivity.class);
        ((RecyclerView) a.findViewById(R.id.contentRecycler)).getChildAt(1).findViewById(R.id.img).performClick();
        ImgViewActivity viewer = started(a, ImgViewActivity.class);
        // The index reads current/total, counted from 1.
        assertEquals("1/2", text(viewer, R.id.indexTv));
        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(1);              // swipe to the second
        assertEquals("2/2", text(viewer, R.id.indexTv));
        viewer.findViewById(R.id.saveImg).performClick();
        waitFor(() -> toast().startsWith(SAVED));
        // Decoding the saved file proves a real image was written. The height checks the
        // resolution that was saved.
        assertEquals(480, BitmapFactory.decodeFile(toast().substring(SAVED.length())).getHeight());

        // a comment's bundled avatar opens full size
        RecyclerView list = a.findViewById(R.id.commentRecycler);
        row(list, "好可爱！").findViewById(R.id.iconImg).performClick();
        started(a, IconActivity.class);
        // a comment's single picture opens full size and saves
        row(list, "单图").findViewById(R.id.oneImg).performClick();
        // The download button appears only after the picture loads, so the test waits for it to be
        // shown before clicking.
        View save = started(a, IconActivity.class).findViewById(R.id.downLoadImg);
        waitFor(save::isShown);
        save.performClick();
        waitFor(() -> toast().startsWith(SAVED));
        // The saved single picture keeps the 200 px width it was uploaded with.
        assertEquals(200, BitmapFactory.decodeFile(toast().substring(SAVED.length())).getWidth());
    }

    @Test
    public void commentPagesPreviousNextAndAnyPage() throws Exception {
        // 45 comments split into pages of 20, 20 and 5, so the picker reports 3 pages.
        ensureComments(idOf("橘猫的午睡"), 45);
        PostImageTestActivity a = openFromFeed("13770000801", "橘猫的午睡", PostImageTestActivity.class);
        List<String> all = texts(under(idOf("橘猫的午睡")));
        RecyclerView list = a.findViewById(R.id.commentRecycler);
        SmartRefreshLayout refresh = a.findViewById(R.id.smartRefresh);
        waitFor(() -> shown(list).equals(all.subList(0, 20)));
        // Load-more only pages on once the list is scrolled to its last row.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        loadMore(refresh);                                                               // pull up at the end: the next page
        // The next page is appended, so pages 1 and 2 show together.
        waitFor(() -> shown(list).equals(all.subList(0, 40)));
        assertEquals("第2页", text(a, R.id.pageTv));

        View picker = openPicker(a);
        // The picker shows current/total pages.
        assertEquals("2/3", text(picker, R.id.curPageTv));
        // Jumping to the last page replaces the list with comments 41 to 45 only.
        picker.findViewById(R.id.lastPageTv).performClick();
        waitFor(() -> shown(list).equals(all.subList(40, all.size())));
        assertEquals("第3页", text(a, R.id.pageTv));
        openPicker(a).findViewById(R.id.confirmTv).performClick();                       // confirmed unturned: the page shown
        waitFor(() -> shown(list).equals(all.subList(40, all.size())));
        assertEquals("第3页", text(a, R.id.pageTv));
        // A pull-down puts page 2 in front of the page already shown.
        refresh.autoRefresh();                                                           // pull down: the page before
        until(() -> shown(list).equals(all.subList(20, all.size())));
        assertEquals("第2页", text(a, R.id.pageTv));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        loadMore(refresh);
        // Page 3 is the last page, so the second pull-up finds nothing and shows the no-more
        // toast.
        loadMore(refresh);
        assertEquals("没有更多评论了", toast());

        picker = openPicker(a);
        NumberPicker wheel = (NumberPicker) ((ViewGroup) picker.findViewById(R.id.pickerView)).getChildAt(0);
        // The wheel's values start at 0, so 1 is page 2. setValue does not fire the change
        // listener, so the listener is called by hand, as a user's turn would call it.
        wheel.setValue(1);                                                               // the user turns the wheel to page 2
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, 1);
        assertEquals("2/3", text(picker, R.id.curPageTv));
        picker.findViewById(R.id.confirmTv).performClick();
        waitFor(() -> shown(list).equals(all.subList(20, 40)));
        assertEquals("第2页", text(a, R.id.pageTv));
        // The first-page button jumps straight back to comments 1 to 20.
        openPicker(a).findViewById(R.id.firstPageTv).performClick();
        waitFor(() -> shown(list).equals(all.subList(0, 20)));
        assertEquals("第1页", text(a, R.id.pageTv));
    }

    @Test
    public void replyRules() throws Exception {
        // without a session: no comments are loaded, and neither reply screen posts
        PostImageTestActivity a = openFromFeed("13770000901", "金毛和小朋友", PostImageTestActivity.class);
        int id = idOf("金毛和小朋友");
        int before = under(id).size();
        // Clearing the saved user data ends the session. A fresh activity built from the same
        // intent reads the empty session when it is created.
        SpUtil.getInstance(app()).setStringValue("user_data", "");
        PostImageTestActivity gone = Robolectric.buildActivity(PostImageTestActivity.class, a.getIntent()).setup().get();
        settle();
        assertTrue(shown(gone.findViewById(R.id.commentRecycler)).isEmpty());
        gone.findViewById(R.id.commentHintTv).performClick();
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.writeComEdt)).setText("我没登录");
        pop.findViewById(R.id.postTv).performClick();
        assertEquals("发布失败", toast());
        // The expand icon in the quick popup opens the full comment screen, which also refuses to
        // post without a session.
        pop.findViewById(R.id.expandImg).performClick();
        started(gone, PostCommentActivity.class).findViewById(R.id.postTv).performClick();
        assertEquals("发布失败", toast());

        // a full comment needs words, and takes at most 9 pictures
        SpUtil.getInstance(app()).setStringValue("user_data", new Gson().toJson(me));
        a.findViewById(R.id.commentHintTv).performClick();
        popup().getContentView().findViewById(R.id.expandImg).performClick();
        PostCommentActivity c = started(a, PostCommentActivity.class);
        c.findViewById(R.id.postTv).performClick();
        assertEquals("请输入内容", toast());
        File[] ten = new File[10];
        for (int i = 0; i < ten.length; i++) {
            ten[i] = picture("p" + i + ".png", 40, 40, false);
        }
        c.findViewById(R.id.pictureTv).performClick();
        // Ten pictures are picked at once, but the grid keeps only 9.
        pick(c, ten);
        RecyclerView grid = c.findViewById(R.id.imgRecycler);
        assertEquals(9, grid.getAdapter().getItemCount());
        c.findViewById(R.id.pictureTv).performClick();
        // With 9 already held, a further pick is refused with the limit toast, and the grid stays
        // at 9.
        pick(c, ten[9]);
        assertEquals("最多只能选择9张图片", toast());
        assertEquals(9, grid.getAdapter().getItemCount());
        // Nothing in this section reached the server.
        assertEquals(before, under(id).size());

        // the video picker closed without a video: the words go alone
        a.findViewById(R.id.commentHintTv).performClick();
        popup().getContentView().findViewById(R.id.expandImg).performClick();
        PostCommentActivity words = started(a, PostCommentActivity.class);
        words.findViewById(R.id.videoTv).performClick();
        // The video picker returns cancelled with no data, so the comment carries no video.
        shadowOf(words).receiveResult(shadowOf(words).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((EditText) words.findViewById(R.id.contentEdt)).setText("没选视频");
        words.findViewById(R.id.postTv).performClick();
        waitFor(() -> "发布成功".equals(toast()));
        assertEquals("没选视频", last(id).get("content"));
    }

    @Test
    public void uploadsGoThroughTheOssSdkIntoTheServer() throws Exception {
        // the SDK addresses the 127.0.0.1 endpoint path style: the object is served at /<bucket>/<key>
        File png = picture("direct.png", 64, 48, false);
        AtomicReference<String> key = new AtomicReference<>();
        // putImage blocks, so it runs on its own thread and is joined. The callback stores the
        // object key, or a marker that the assertion message will show.
        Thread up = new Thread(() -> OssService.getInstance(app()).putImage(png.getPath(), (ok, url) -> key.set(ok ? url : "failed")));
        up.start();
        up.join();
        assertTrue(key.get(), key.get().matches("/wozhua/real/image/[0-9a-f-]+\\.png"));
        // The object is fetched back over plain HTTP under the bucket path, proving the upload
        // reached the server's storage.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/niupivideo" + key.get()).build())
                .execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(png.toPath()), served);

        // a video comment: the video and its first frame go up, then post_reply names both
        PostVideoDetailTestActivity v = openFromFeed("13770001001", "柯基追球", PostVideoDetailTestActivity.class);
        v.findViewById(R.id.commentHintTv).performClick();
        popup().getContentView().findViewById(R.id.videoTv).performClick();
        File clip = new File(app().getCacheDir(), "clip.mp4");
        // The clip's bytes are copied from a seeded video object.
        Files.write(clip.toPath(), server.object("/wozhua/seed/video-104.mp4"));
        // the device's decoder gives the first frame
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        pick(v, clip);
        PostCommentActivity c = started(v, PostCommentActivity.class);
        c.findViewById(R.id.postTv).performClick();
        assertEquals("请输入内容", toast());                                              // a video needs words too
        ((EditText) c.findViewById(R.id.contentEdt)).setText("我家的也爱追球");
        c.findViewById(R.id.postTv).performClick();
        waitFor(() -> "发布成功".equals(toast()));
        int id = idOf("柯基追球");
        // The detail screen's counter catches up with the server's count once the post succeeds.
        waitFor(() -> text(v, R.id.commentTv).equals(String.valueOf(under(id).size())));    // the screen counts it
        Map<String, Object> reply = last(id);
        String video = (String) reply.get("video");
        assertEquals("video", reply.get("type"));
        assertTrue(video, video.matches("/wozhua/real/video/[0-9a-f-]+\\.mp4"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), server.object(video));
        assertNotNull(server.object((String) reply.get("thumb")));
        // The request's sent fields carry the thumbnail's size as strings, taken from the 320 by
        // 180 frame.
        assertEquals("320", ((Map<?, ?>) reply.get("sent")).get("thumb_w"));
        assertEquals("180", ((Map<?, ?>) reply.get("sent")).get("thumb_h"));
    }

    // ---- the way in, as a user goes ----

    /** A returning user starts the app, opens the community feed and taps the post with that title. */
    private <T extends Activity> T openFromFeed(String phone, String title, Class<T> type) {
        // The nickname is a fixed prefix plus the phone's last four digits, from substring(7) of
        // the 11-digit number.
        me = savedLogin(phone, "详情" + phone.substring(7));
        // With a saved login the launcher goes straight on to the main screen. That started intent
        // is used to build MainActivity.
        SelectLoginActivity launcher = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        main.findViewById(R.id.communityTv).performClick();
        // Finds the feed row whose title matches and taps its top container to open the post.
        row(main.findViewById(R.id.recyclerView), R.id.titleTv, title).findViewById(R.id.topContainer).performClick();
        // Returns the activity the main screen started, cast to the expected detail type.
        return started(main, type);
    }

    /** The kit's picker opened by the screen: the system picker answers with these files. */
    private static void pick(Activity screen, File... files) {
        // The screen starts the kit's picker, which in turn starts the system picker. The answer
        // has to travel back through both in that order.
        ImagePickerActivity picker = started(screen, ImagePickerActivity.class);
        Intent answer = new Intent();
        // The first file creates the ClipData and the rest are added as items. At least one file
        // is needed, because files[0] is read unconditionally.
        answer.setClipData(ClipData.newRawUri("", Uri.fromFile(files[0])));
        for (int i = 1; i < files.length; i++) {
            answer.getClipData().addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        // The kit's picker result code and intent are passed on unchanged to the screen that
        // opened it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /**
     * The page label opens the page-picker popup, whose content view is returned.
     */
    private static View openPicker(Activity a) {
        a.findViewById(R.id.pageTv).performClick();
        return popup().getContentView();
    }

    /**
     * The main looper is drained first so a popup opened by the last click is registered and
     * showing before it is returned.
     */
    private static PopupWindow popup() {
        idle();
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    /** Pulls up at the bottom of the list, until the spinner has gone. */
    private static void loadMore(SmartRefreshLayout refresh) {
        refresh.autoLoadMore();
        until(() -> refresh.getState() == RefreshState.None);
    }

    /** Lets looper time pass in small steps (animations, delayed finishes) until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // Runs at most 100 rounds. Each round calls pass(5) and then moves the main looper forward
        // 50 ms; if the condition still fails after that, the final assertion fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            pass(5);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    // ---- what the user sees ----

    private static String text(Object screen, int id) {
        // Accepts an Activity or a View as the place to search. The found view must be a TextView.
        View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String toast() {
        String t = ShadowToast.getTextOfLatestToast();
        // No toast yet gives an empty string, so the callers' equals and startsWith checks never
        // meet null.
        return t == null ? "" : t;
    }

    /** The texts of the list's comment rows, as each row shows it. */
    @SuppressWarnings("unchecked")
    private static List<String> shown(RecyclerView list) {
        // Only items of view type 3 are counted. Each one gets a new holder bound off-screen, so
        // rows scrolled out of view are read too.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 3) {
                RecyclerView.ViewHolder h = adapter.createViewHolder(list, 3);
                adapter.bindViewHolder(h, i);
                out.add(text(h.itemView, R.id.contentTv));
            }
        }
        return out;
    }

    private static View row(RecyclerView list, String comment) {
        return row(list, R.id.contentTv, comment);
    }

    /** Scrolls the list until a laid-out row shows that text (waiting for the rows to arrive). */
    private static View row(RecyclerView list, int textId, String text) {
        // Scrolls to each position in turn, drains the looper so rows lay out, and checks the
        // visible children. isShown leaves out hidden text views. waitFor repeats the whole search
        // while the adapter is still filling.
        AtomicReference<View> found = new AtomicReference<>();
        waitFor(() -> {
            for (int i = 0; found.get() == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                idle();
                for (int c = 0; c < list.getChildCount(); c++) {
                    TextView t = list.getChildAt(c).findViewById(textId);
                    if (t != null && t.isShown() && text.contentEquals(t.getText())) {
                        found.set(list.getChildAt(c));
                    }
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    // ---- what the server holds ----

    private static int idOf(String text) {
        // Top-level posts, with parent_id 0, match on their title and comments match on their
        // content. The first match wins, so a repeated text resolves to the earliest entry.
        return (Integer) server.posts().stream().filter(p -> text.equals(p.get(p.get("parent_id").equals(0) ? "title" : "content")))
                .findFirst().orElseThrow(() -> new AssertionError(text)).get("id");
    }

    private static Map<String, Object> post(int id) {
        return server.posts().stream().filter(p -> p.get("id").equals(id)).findFirst().orElseThrow(AssertionError::new);
    }

    /** The comments on a post or comment, oldest first. */
    private static List<Map<String, Object>> under(int parent) {
        // Keeps the server's order, filtering on exact parent id equality.
        return server.posts().stream().filter(p -> p.get("parent_id").equals(parent)).collect(Collectors.toList());
    }

    private static Map<String, Object> last(int parent) {
        List<Map<String, Object>> all = under(parent);
        // Requires at least one comment under the parent; an empty list throws.
        return all.get(all.size() - 1);
    }

    private static List<String> texts(List<Map<String, Object>> posts) {
        return posts.stream().map(p -> (String) p.get("content")).collect(Collectors.toList());
    }

    /** The whole thread under a comment, in the order it was written. */
    private static List<String> thread(int id) {
        // One pass works only because a reply always comes after its parent in the server list,
        // and ids grows as the pass goes on. For example, with id 5, a reply 9 to 5 is added, then
        // a later reply 12 to 9 matches too.
        List<Object> ids = new ArrayList<>(Collections.singletonList(id));
        List<String> out = new ArrayList<>();
        for (Map<String, Object> p : server.posts()) {
            if (ids.contains(p.get("parent_id"))) {
                ids.add(p.get("id"));
                out.add((String) p.get("content"));
            }
        }
        return out;
    }

    // ---- set-up through the app's own request layer ----

    /** Another user comments the post ("第k楼") until it has n direct comments. */
    private static void ensureComments(int id, int n) throws InterruptedException {
        // One fixed extra user writes every filler comment.
        String session = savedLogin("13770000099", "楼下").getMy_token();
        // Counts on from the current total. With 7 comments and n = 45 it writes floors 8 to 45;
        // if the post already has n or more, it writes nothing.
        for (int k = under(id).size() + 1; k <= n; k++) {
            reply(session, id, "第" + k + "楼", null);
        }
    }

    /** Another user comments the post with one picture ("单图"). */
    private static void replyWithPicture(int id, File picture) throws Exception {
        reply(savedLogin("13770000098", "晒图").getMy_token(), id, "单图", Collections.singletonList(new GLImage(picture.getPath())));
    }

    /**
     * Posts as another session through the app's own request method. The callback stores the
     * result bean, or the error if there is none.
     */
    private static void reply(String session, int id, String content, List<GLImage> images) throws InterruptedException {
        AtomicReference<Object> done = new AtomicReference<>();
        // the uploads block, so the request is made off the main thread, as the app's screens do
        Thread t = new Thread(() -> RetrofitTopicManager.getInstance().replayPost(app(), session, String.valueOf(id), "", "",
                content, "image", images, null, null, 0, 0, (bean, e) -> done.set(bean != null ? bean : e)));
        t.start();
        t.join();
        // Joining the thread is not enough, because the callback can arrive on the main looper.
        // The loop drains it until the callback has run.
        while (done.get() == null) {
            idle();
            Thread.sleep(1);
        }
    }

    private static File picture(String name, int w, int h, boolean turned) throws Exception {
        // A solid-filled bitmap of the given size, written to the cache directory under the given
        // name.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF8CB369);
        File f = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A turned picture is written as JPEG so the EXIF orientation tag below can be saved
            // into it; others are written as PNG.
            b.compress(turned ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        }
        if (turned) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        return f;
    }
}
