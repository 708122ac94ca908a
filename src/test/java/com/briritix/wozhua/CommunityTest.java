/*
 * Exercises the community tab under Robolectric against the test server. community() signs a saved
 * user in through the launcher and opens the tab. Helpers find fragments nested at any depth, read
 * post rows straight from the AutoPostListAdapter data, and look up the server's stored post
 * records to check likes, reads, deletions and reports. publish() adds posts by sending a form
 * straight to the server's post_add endpoint with OkHttp, so a list only shows them after it
 * refreshes. until() differs from waitFor by advancing the main looper's clock, which is needed
 * wherever the refresh layout or the video player animates.
 */
package com.briritix.wozhua;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briritix.wozhua.activity.IjkSmallVideoActivity;
import com.briritix.wozhua.activity.MainActivity;
import com.briritix.wozhua.activity.PersonActivity;
import com.briritix.wozhua.activity.PostImageTestActivity;
import com.briritix.wozhua.activity.PostImgActivity;
import com.briritix.wozhua.activity.PostVideoDetailTestActivity;
import com.briritix.wozhua.activity.SelectLoginActivity;
import com.briritix.wozhua.activity.TopicDetailActivity;
import com.briritix.wozhua.adapter.AutoPostListAdapter;
import com.briritix.wozhua.bean.CatListBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.fragment.BasePostListFragment;
import com.briritix.wozhua.fragment.CommunityFragment;
import com.briritix.wozhua.fragment.RelatedMeFragment;
import com.briritix.wozhua.fragment.TopicFragment;
import com.briritix.wozhua.util.SpUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Community tab: related feed, topic boards, a board's posts, my posts, another user's posts, likes, reads, reports. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends AppTestBase {

    /** The returning user starts the app and taps the community tab (session false: a login without my_token). */
    private static ActivityController<MainActivity> community(String phone, boolean session) {
        UserInfoBean.DataBean user = savedLogin(phone, "豆豆");
        // Without a session the stored user's my_token is blanked and the user JSON is written
        // back under "user_data" before the launcher reads it.
        if (!session) {
            user.setMy_token("");
            SpUtil.getInstance(app()).setStringValue("user_data", new Gson().toJson(user));
        }
        SelectLoginActivity launcher = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        idle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        // The main looper clock is moved on before tapping the community tab, so the tab bar
        // accepts the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        main.get().findViewById(R.id.communityTv).performClick();
        // Every test starts from a related feed that has at least one loaded row.
        waitFor(() -> rows(feed(main.get())).size() > 0);
        return main;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Breadth-first search: child fragments are appended while the index walks the list, so
        // fragments nested inside pager pages are found. The first match in that order is
        // returned, and an AssertionError is thrown if none matches.
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) {
                return type.cast(all.get(i));
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView feed(MainActivity main) {
        return fragment(main, RelatedMeFragment.class).getView().findViewById(R.id.recyclerView);
    }

    private static RecyclerView posts(TopicDetailActivity screen) {
        return fragment(screen, BasePostListFragment.class).getView().findViewById(R.id.recyclerView);
    }

    private static TabLayout tabs(MainActivity main) {
        return fragment(main, CommunityFragment.class).getView().findViewById(R.id.tabLayout);
    }

    private static List<PostListBean.DataBean.ListBean> rows(RecyclerView list) {
        return ((AutoPostListAdapter) list.getAdapter()).getData();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (PostListBean.DataBean.ListBean b : rows(list)) {
            out.add(b.getTitle());
        }
        return out;
    }

    private static String id(RecyclerView list, String title) {
        return rows(list).get(titles(list).indexOf(title)).getId();
    }

    /** The row of the i-th post (or the one with that title), scrolled into view. */
    private static View row(RecyclerView list, Object which) {
        // An Integer is taken as a position, anything else as a title; a title not in the list
        // gives -1 and the holder lookup below fails.
        int i = which instanceof Integer ? (Integer) which : titles(list).indexOf(which);
        list.scrollToPosition(i);
        idle();
        View v = list.findViewHolderForAdapterPosition(i).itemView;
        // Checks that the bound row shows the same title as the adapter data, so a stale or
        // recycled holder is caught.
        assertEquals(rows(list).get(i).getTitle(), text(v, R.id.titleTv));
        return v;
    }

    private static String text(Object in, int id) {
        // Accepts an Activity, a Dialog or a View; anything else fails on the cast.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static Map<String, Object> stored(String id) {
        for (Map<String, Object> p : server.posts()) {
            // Server ids are turned into text with String.valueOf so they compare with the String
            // ids the adapter rows carry.
            if (String.valueOf(p.get("id")).equals(id)) {
                return p;
            }
        }
        throw new AssertionError("no post " + id);
    }

    private static List<?> stars(String id) {
        return (List<?>) stored(id).get("stars");
    }

    private static String session(String phone) {
        return (String) server.account(phone).get("my_token");
    }

    /** A post with seed media added on the server for that session, as the user's other device would. */
    private static void publish(String session, String place, String title, boolean video) {
        FormBody.Builder form = new FormBody.Builder().add("session", session).add("place_id", place)
                .add("title", title).add("content", "").add("type", video ? "video" : "image");
        // A video post sends the video, its thumbnail and the thumbnail size; an image post sends
        // one image with its size at index 0.
        if (video) {
            form.add("video", "/wozhua/seed/video-104.mp4").add("thumb", "/wozhua/seed/thumb-104.png")
                    .add("thumb_w", "360").add("thumb_h", "640");
        } else {
            form.add("image_0", "/wozhua/seed/post-101-a.png").add("width_0", "480").add("height_0", "360");
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "/api/post/post_add").post(form.build()).build()).execute()) {
            // Success is judged only by "code":0 in the body; an IOException becomes an
            // AssertionError so callers need no throws clause.
            assertTrue(r.body().string().contains("\"code\":0"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Like waitFor, with the main looper's clock moving (the refresh layout animates). */
    private static void until(BooleanSupplier condition) {
        // A ten-second wall-clock deadline; each round moves the app clock by pass(10) and runs
        // 250 ms of main looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            pass(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Pulls the list up to load more and waits until the layout is back at rest. */
    private static void pullUp(SmartRefreshLayout layout) {
        // Waiting for rest first matters because autoLoadMore returns false while the layout is
        // still busy.
        until(() -> layout.getState() == RefreshState.None);
        assertTrue(layout.autoLoadMore());
        until(() -> layout.getState() == RefreshState.None);
    }

    /** Opens the topic tab and taps the board in that row and slot of the two-level list. */
    private static TopicDetailActivity board(MainActivity main, int row, int slot) {
        // Tab 1 is the topic tab; the wait needs more than `row` children, and slot 0, 1 or 2
        // picks img1, img2 or img3.
        tabs(main).getTabAt(1).view.performClick();
        RecyclerView two = fragment(main, TopicFragment.class).getView().findViewById(R.id.twoLevelRecycler);
        waitFor(() -> two.getChildCount() > row);
        two.getChildAt(row).findViewById(new int[]{R.id.img1, R.id.img2, R.id.img3}[slot]).performClick();
        return started(main, TopicDetailActivity.class);
    }

    public static class Events extends ArrayList<String> {
        @Subscribe
        public void on(EventMessage m) {
            add(m.getType() + ":" + m.getMessage());
        }
    }

    @Test
    public void tabsSwitchAndTellWhichIsShown() {
        MainActivity main = community("13760000001", true).get();
        ViewPager pager = fragment(main, CommunityFragment.class).getView().findViewById(R.id.viewPager);
        TabLayout tabs = tabs(main);
        assertEquals("话题", tabs.getTabAt(1).getText().toString());
        Events events = new Events();
        EventBus.getDefault().register(events);
        tabs.getTabAt(1).view.performClick();
        // A second tap on the tab already shown must post no event.
        tabs.getTabAt(1).view.performClick();          // the tab already shown: no news
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(fragment(main, TopicFragment.class).getView().findViewById(R.id.oneLevelRecycler).isShown());
        tabs.getTabAt(0).view.performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        // Exactly two events: "16:1" when the topic tab shows and "16:0" when the first tab
        // returns.
        assertEquals(asList("16:1", "16:0"), events);
    }

    @Test
    public void feedLoadsAndARowOpensItsPostCountingARead() {
        // The image is published before the video, so the video is newest and sits at row 0.
        publish(session("13800000003"), "13", "阳台上的橘子", false);
        publish(session("13800000003"), "13", "橘子追尾巴", true);
        ActivityController<MainActivity> controller = community("13760000002", true);
        MainActivity main = controller.get();
        RecyclerView feed = feed(main);
        assertEquals(asList("橘子追尾巴", "阳台上的橘子"), titles(feed).subList(0, 2));
        String videoId = rows(feed).get(0).getId();
        String imageId = rows(feed).get(1).getId();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The system stream is muted while the feed shows; pausing the main screen at the end must
        // unmute it.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));

        // the video row in the middle band plays, muted, once a scroll stops
        View video = row(feed, 0);
        StandardGSYVideoPlayer player = video.findViewById(R.id.mGsyVideoView);
        // Registers the video URL with ShadowMediaPlayer, giving a 5000 ms duration and a 10 ms
        // preparation delay, so the player can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows(feed).get(0).getVideo_url()), new ShadowMediaPlayer.MediaInfo(5000, 10));
        // A tiny scroll gives the feed a scroll that stops, which is when the middle-band video
        // starts.
        feed.smoothScrollBy(0, 2);
        until(() -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        assertTrue(GSYVideoManager.instance().isNeedMute());

        View image = row(feed, 1);
        assertEquals("橘子汽水", text(image, R.id.nickTv));
        assertTrue(image.findViewById(R.id.oneImg).isShown());
        image.findViewById(R.id.topContainer).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PostImageTestActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(imageId, ((PostListBean.DataBean.ListBean) detail.getParcelableExtra("listBean")).getId());
        // Opening the detail screen must raise the post's read count on the server to 1.
        waitFor(() -> (int) stored(imageId).get("read") == 1);

        video = row(feed, 0);
        video.findViewById(R.id.commentTv).performClick();
        assertEquals(PostVideoDetailTestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> (int) stored(videoId).get("read") == 1);
        video.findViewById(R.id.coverImg).performClick();
        Intent small = shadowOf(main).getNextStartedActivity();
        assertEquals(IjkSmallVideoActivity.class.getName(), small.getComponent().getClassName());
        // The small-video screen gets every video and image id seen so far joined with commas and
        // a trailing comma, image first, then video.
        assertEquals(imageId + "," + videoId + ",", small.getStringExtra("ids"));
        controller.pause();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
    }

    @Test
    public void boardsListInTwoLevelsAndARevisitDoesNotRepeatThem() {
        MainActivity main = community("13760000003", true).get();
        TabLayout tabs = tabs(main);
        // The topic tab is shown, left and shown again to check that revisiting does not append
        // the boards twice.
        tabs.getTabAt(1).view.performClick();
        settle();
        tabs.getTabAt(0).view.performClick();
        tabs.getTabAt(1).view.performClick();
        settle();
        View topic = fragment(main, TopicFragment.class).getView();
        RecyclerView one = topic.findViewById(R.id.oneLevelRecycler);
        RecyclerView two = topic.findViewById(R.id.twoLevelRecycler);
        assertEquals(3, one.getAdapter().getItemCount());
        assertEquals("狗狗", text(one.getChildAt(1), R.id.oneTopicTv));
        assertEquals(3, two.getAdapter().getItemCount());
        assertEquals("猫咪", text(two.getChildAt(0), R.id.titleTv));
        assertEquals("英短", text(two.getChildAt(0), R.id.nameTv2));
        View dogs = two.getChildAt(1);
        assertEquals("狗狗", text(dogs, R.id.titleTv));
        // The dog row has fewer than three boards, so its third slot is invisible instead of gone,
        // keeping the layout.
        assertEquals(View.INVISIBLE, dogs.findViewById(R.id.img3).getVisibility());

        dogs.findViewById(R.id.img1).performClick();
        Intent board = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), board.getComponent().getClassName());
        // The board screen receives the chosen child board as a Serializable "childBean".
        assertEquals("柯基", ((CatListBean.DataBean.ChildsBean) board.getSerializableExtra("childBean")).getName());
    }

    @Test
    public void aBoardListsItsPostsWithBannerAndPostButton() {
        MainActivity main = community("13760000004", true).get();
        TopicDetailActivity board = board(main, 0, 0);
        assertEquals("布偶", text(board, R.id.topicTv));
        assertEquals("布偶猫的日常、喂养和护理。", text(board, R.id.decTv));
        assertTrue(board.findViewById(R.id.topImg).isShown());
        RecyclerView posts = posts(board);
        waitFor(() -> titles(posts).containsAll(asList("布丁第一次洗澡", "布丁玩逗猫棒")));
        for (PostListBean.DataBean.ListBean b : rows(posts)) {
            // Every row on this board must belong to place 11.
            assertEquals("11", b.getPlace_id());
        }

        publish(session("13800000003"), "11", "布偶的新窝", false);
        ((SmartRefreshLayout) board.findViewById(R.id.postListRefresh)).autoRefresh();
        // After a refresh the newly published post is the first row.
        until(() -> titles(posts).get(0).equals("布偶的新窝"));
        // a like on another board's post, opened from the feed, leaves this board's rows as they are
        List<String> before = titles(posts);
        // The first image post from the feed that is not on board 11 is picked, so liking it must
        // leave this board untouched.
        String away = rows(feed(main)).stream().filter(b -> b.getType().equals("image") && !b.getPlace_id().equals("11"))
                .findFirst().get().getTitle();
        row(feed(main), away).findViewById(R.id.topContainer).performClick();
        // Permissions are granted before the detail screen is built from the started intent.
        shadowOf(app()).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        started(main, PostImageTestActivity.class).findViewById(R.id.likeTv).performClick();
        assertEquals(before, titles(posts));

        View menu = board.findViewById(R.id.postImg);
        menu.performClick();
        // The post button toggles its menu, so two clicks leave it closed and a third opens it
        // again.
        menu.performClick();                            // opened and closed again
        assertFalse(board.findViewById(R.id.postText).isShown());
        menu.performClick();
        assertTrue(board.findViewById(R.id.postVideo).isShown());
        board.findViewById(R.id.postText).performClick();
        assertEquals(PostImgActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myPostsListsMineAndDeleteRemovesTheOneAsked() {
        MainActivity main = community("13760000005", true).get();
        publish(session("13760000005"), "12", "我的第一帖", false);
        publish(session("13760000005"), "12", "我的第二帖", false);
        pass(1100);                                     // the tab bar takes one tap a second
        main.findViewById(R.id.mineIcon).performClick();
        PersonActivity person = started(main, PersonActivity.class);
        person.findViewById(R.id.myPostContainer).performClick();
        TopicDetailActivity mine = started(person, TopicDetailActivity.class);
        assertEquals("我的帖子", text(mine, R.id.topicTv));
        RecyclerView posts = posts(mine);
        // My posts are listed newest first.
        waitFor(() -> titles(posts).equals(asList("我的第二帖", "我的第一帖")));
        String first = id(posts, "我的第一帖");

        row(posts, "我的第一帖").findViewById(R.id.moreImg).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除？", text(ask, R.id.titleTv));
        ask.findViewById(R.id.cancelTv).performClick();
        // Cancel closes the confirm dialog without deleting anything.
        assertFalse(ask.isShowing());

        row(posts, "我的第一帖").findViewById(R.id.moreImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        waitFor(() -> titles(posts).equals(asList("我的第二帖")));
        // Confirm marks only the chosen post as deleted on the server; the other keeps deleted
        // false.
        assertEquals(true, stored(first).get("deleted"));
        assertEquals(false, stored(id(posts, "我的第二帖")).get("deleted"));
    }

    @Test
    public void anotherUsersPostsAreReportedNotDeleted() {
        MainActivity main = community("13760000006", true).get();
        // The arguments match the extras the chat's avatar sends: top image hidden, not my posts,
        // and the other user's session.
        TopicDetailActivity.start(main, true, false, session("13800000002"));   // as the chat's avatar does
        TopicDetailActivity his = started(main, TopicDetailActivity.class);
        assertEquals("TA的帖子", text(his, R.id.topicTv));
        RecyclerView posts = posts(his);
        waitFor(() -> titles(posts).containsAll(asList("柯基追球", "金毛和小朋友")));
        for (PostListBean.DataBean.ListBean b : rows(posts)) {
            assertEquals("柯基大叔", b.getNickname());
        }

        // The report count is taken first so the new report can be found at that index.
        int reports = server.reports().size();
        row(posts, "金毛和小朋友").findViewById(R.id.moreImg).performClick();
        // Another user's post opens a report popup, not the delete dialog.
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.cancelTv).performClick();
        assertFalse(pop.isShowing());
        row(posts, "金毛和小朋友").findViewById(R.id.moreImg).performClick();
        // Choosing reason 0 sends the report and closes the popup once it succeeds.
        shadowOf((ListView) pop.getContentView().findViewById(R.id.reasonListView)).performItemClick(0);
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pop.isShowing());
        assertEquals(reports + 1, server.reports().size());
        Map<String, Object> report = server.reports().get(reports);
        assertEquals(105, report.get("post_id"));
        assertEquals("违法违规", report.get("reason"));
    }

    @Test
    public void likeThenUnlikeCountsOnTheServer() {
        RecyclerView feed = feed(community("13760000007", true).get());
        // The stars list holds the user ids that liked a post.
        int me = (int) server.account("13760000007").get("userid");
        for (int i = 0; i < 2; i++) {
            String id = rows(feed).get(i).getId();
            int stars = stars(id).size();
            TextView like = row(feed, i).findViewById(R.id.likeTv);
            assertEquals(String.valueOf(stars), like.getText().toString());
            like.performClick();
            // The count changes at once, before the server confirms with a toast.
            assertEquals(String.valueOf(stars + 1), like.getText().toString());
            waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(stars(id).contains(me));
            like.performClick();
            assertEquals(String.valueOf(stars), like.getText().toString());
            waitFor(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(stars(id).contains(me));
            // The toast is reset so the next round's waits cannot match this round's toasts.
            ShadowToast.reset();
        }
    }

    @Test
    public void feedPagesByTenUntilAnEmptyPageThenSaysNoMore() {
        MainActivity main = community("13760000008", true).get();
        // Eleven new posts guarantee more than one page on top of the seeded posts.
        for (int i = 1; i <= 11; i++) {
            publish(session("13760000008"), "31", "仓鼠日记" + i, false);
        }
        RecyclerView feed = feed(main);
        SmartRefreshLayout layout = fragment(main, RelatedMeFragment.class).getView().findViewById(R.id.postListRefresh);
        layout.autoRefresh();
        until(() -> titles(feed).get(0).equals("仓鼠日记11"));
        assertEquals(10, rows(feed).size());
        int all = 0;
        for (Map<String, Object> p : server.posts()) {
            // Only top-level posts (parent_id 0) that are not deleted count toward the feed.
            all += p.get("parent_id").equals(0) && p.get("deleted").equals(false) ? 1 : 0;
        }
        // Pages fill ten at a time. For example, with all = 23, pages 1 and 2 give sizes 20 and
        // 23, and the loop stops at page 3 since 30 >= 23.
        for (int page = 1; page * 10 < all; page++) {
            pullUp(layout);
            assertEquals(Math.min(all, (page + 1) * 10), rows(feed).size());
        }
        // No title may appear twice, so paging never repeats a row.
        assertEquals(all, new HashSet<>(titles(feed)).size());
        ShadowToast.reset();
        pullUp(layout);                                 // the empty page
        // The first pull past the end brings an empty page and no toast; only the next pull says
        // there are no more posts.
        assertNull(ShadowToast.getTextOfLatestToast());
        pullUp(layout);
        assertEquals("没有更多帖子了", ShadowToast.getTextOfLatestToast());
        assertEquals(all, rows(feed).size());
    }

    @Test
    public void deleteIsOfferedOnlyOnOnesOwnList() {
        MainActivity main = community("13760000009", true).get();
        publish(session("13760000009"), "13", "我家橘子", false);
        // Slot 2 of row 0 is a topic board, not my own list, even though it holds my post.
        RecyclerView posts = posts(board(main, 0, 2));
        waitFor(() -> titles(posts).contains("我家橘子"));
        Dialog before = ShadowDialog.getLatestDialog();
        row(posts, "我家橘子").findViewById(R.id.moreImg).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        // No new dialog appears, so no delete was offered.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(false, stored(id(posts, "我家橘子")).get("deleted"));
    }

    @Test
    public void withoutASessionNothingIsSentForThatUser() {
        MainActivity main = community("13760000010", false).get();
        RecyclerView feed = feed(main);
        String id = rows(feed).get(0).getId();
        int stars = stars(id).size();
        Object read = stored(id).get("read");
        int reports = server.reports().size();
        TextView like = row(feed, 0).findViewById(R.id.likeTv);
        like.performClick();
        // Without a session the like count still goes up on screen.
        assertEquals(String.valueOf(stars + 1), like.getText().toString());
        row(feed, 0).findViewById(R.id.moreImg).performClick();
        ListView reasons = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.reasonListView);
        shadowOf(reasons).performItemClick(1);
        assertEquals("举报失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        row(feed, 0).findViewById(R.id.topContainer).performClick();
        // Opening a post still works without a session.
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().contains("Post"));

        RecyclerView posts = posts(board(main, 0, 0));
        settle();
        assertEquals(0, rows(posts).size());
        // The board shows no rows, only a progress bar in its first child.
        assertTrue(posts.getChildAt(0).findViewById(R.id.progressBar).isShown());
        // The server's stars, read count and reports are unchanged, so nothing was sent for this
        // user.
        assertEquals(stars, stars(id).size());
        assertEquals(read, stored(id).get("read"));
        assertEquals(reports, server.reports().size());
    }
}
