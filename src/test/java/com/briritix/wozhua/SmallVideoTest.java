/*
 * Drives the app under Robolectric from a saved login through the community feed into the
 * short-video pager. Each test checks playback, paging, likes and the comment button against both
 * the views and the posts in server. Every test starts with openFromFeed, which builds the
 * launcher, then MainActivity from the launcher's started intent, taps a feed video and builds the
 * pager from the intent that tap started. From then on Choreographer frames are paused, so time
 * moves only through run, until and the touch helpers.
 */
package com.briritix.wozhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritix.wozhua.activity.IjkSmallVideoActivity;
import com.briritix.wozhua.activity.MainActivity;
import com.briritix.wozhua.activity.PostVideoDetailTestActivity;
import com.briritix.wozhua.activity.SelectLoginActivity;
import com.briritix.wozhua.adapter.IjkVideoAdapter;
import com.briritix.wozhua.holder.IjkSmallVideoHolder;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The short-video pager (IjkSmallVideoActivity), opened from a video in the community feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SmallVideoTest extends AppTestBase {

    /**
     * Set by openFromFeed. JUnit makes a new instance per test, so this and tapped start null,
     * which lets videoRow match any video row.
     */
    private MainActivity main;
    /** the title of the feed row whose video was tapped */
    private String tapped;

    @Before
    public void media() {
        // Robolectric decodes no media: every video is a 5 s clip whose first frame shows at once.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
            // The clip lasts 5000 ms and prepares with no delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
            // 1 ms into playback the shadow sends info 3,
            // MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, with extra 0.
            info.scheduleInfoAtOffset(1, 3, 0);
            return info;
        });
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void feedVideoOpensPagerSwipeToNextAndLikeIt() {
        IjkSmallVideoActivity pager = openFromFeed("13750000001");
        RecyclerView list = pager.findViewById(R.id.recyclerView);
        IjkVideoAdapter adapter = (IjkVideoAdapter) list.getAdapter();
        IjkSmallVideoHolder first = holder(list, 0);
        // The pager opens on the tapped video: its description equals the feed title read in
        // openFromFeed.
        assertEquals(tapped, text(first, R.id.decTv));
        assertTrue(first.videoView.isPlaying());
        assertEquals(View.INVISIBLE, first.sdCover.getVisibility());
        // The related videos came with the first page (the server holds two seed videos at least).
        assertTrue(adapter.getItemCount() >= 2);

        swipeUp(pager);
        IjkSmallVideoHolder second = holder(list, 1);
        String id = adapter.getDataByPosition(1).getId();
        assertEquals(adapter.getDataByPosition(1).getTitle(), text(second, R.id.decTv));
        // The new page starts playing on later frames, so this polls; the first video must then
        // have stopped.
        until(second.videoView::isPlaying);
        assertFalse(first.videoView.isPlaying());

        // The server's like list before the tap; it and likeTv must both grow by exactly one.
        int stars = stars(id).size();
        second.likeImg.performClick();
        // The like answer arrives on a network thread, so the test waits for the success toast
        // before reading the server.
        until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(stars + 1, stars(id).size());
        assertEquals(String.valueOf(stars + 1), text(second, R.id.likeTv));

        second.commentImg.performClick();
        // Robolectric only records the started intent and creates no activity, so only the target
        // class is checked.
        Intent detail = shadowOf(pager).getNextStartedActivity();
        assertEquals(PostVideoDetailTestActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void doubleTapLikesOnceAndTheFeedRowFollows() {
        IjkSmallVideoActivity pager = openFromFeed("13750000002");
        RecyclerView list = pager.findViewById(R.id.recyclerView);
        IjkSmallVideoHolder first = holder(list, 0);
        String id = ((IjkVideoAdapter) list.getAdapter()).getDataByPosition(0).getId();
        // The user id the server stores for this account; the like adds it to stars(id), the
        // unlike removes it.
        Object me = server.account("13750000002").get("userid");
        int stars = stars(id).size();

        doubleTap(first.videoView);
        until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        run(50);
        assertTrue(stars(id).contains(me));
        assertEquals(String.valueOf(stars + 1), text(first, R.id.likeTv));
        assertTrue(first.videoView.isPlaying());
        // EventMessage 11 carried the liked bean back to the feed row.
        assertEquals(String.valueOf(stars + 1), feedLikes());

        // A second double tap never unlikes; the icon does.
        doubleTap(first.videoView);
        // A double tap on a liked post gives no toast to wait for, so 400 ms pass before the count
        // is checked unchanged.
        run(400);
        assertEquals(stars + 1, stars(id).size());
        first.likeImg.performClick();
        until(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
        run(50);
        assertFalse(stars(id).contains(me));
        assertEquals(String.valueOf(stars), feedLikes());
    }

    @Test
    public void loadsTheNextPageThreeFromTheEndThenSaysNoMore() {
        // Made here because posting needs its session token; openFromFeed then finds the account
        // on the server and makes none.
        String session = savedLogin("13750000003", "视频三号").getMy_token();
        AtomicInteger added = new AtomicInteger();
        // 22 posts in topic 31 with the same seed clip and thumbnail; the callback counts every
        // answer, error or not.
        for (int i = 1; i <= 22; i++) {
            RetrofitTopicManager.getInstance().addVideoPost(null, session, "31", "仓鼠第" + i + "段", "",
                    "/wozhua/seed/video-102.mp4", "/wozhua/seed/thumb-102.png", 360, 640, (b, e) -> added.incrementAndGet());
        }
        waitFor(() -> added.get() == 22);
        // Live videos besides the tapped one: with two seed videos 24 are live, so others is 23.
        int others = videos() - 1;
        try {
            IjkSmallVideoActivity pager = openFromFeed("13750000003");
            assertTrue(tapped.startsWith("仓鼠第"));
            RecyclerView list = pager.findViewById(R.id.recyclerView);
            // The first page is the tapped video plus up to 20 others: with others 23, 1 + 20 = 21
            // items, so target below is 18.
            assertEquals(1 + Math.min(20, others), list.getAdapter().getItemCount());

            // The user flings on to the third page from the end: the next page loads by itself.
            int target = list.getAdapter().getItemCount() - 3;
            list.smoothScrollToPosition(target);
            run(2000);
            // The second page brings up to 40 others in all: with others 23 the list grows to 24
            // and stops.
            until(() -> list.getAdapter().getItemCount() == 1 + Math.min(40, others));
            until(holder(list, target).videoView::isPlaying);

            SmartRefreshLayout refresh = pager.findViewById(R.id.smartRefresh);
            refresh.autoLoadMore();
            until(() -> "没有更多视频了".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1 + Math.min(40, others), list.getAdapter().getItemCount());
            until(() -> refresh.getState() == RefreshState.None);           // the footer stops loading

            // A pull-down asks for the first page again: the list starts over with videos not yet watched.
            ShadowToast.reset();
            // The toast was reset just above, so the null check below means the refresh itself
            // showed none.
            refresh.autoRefresh();
            until(() -> refresh.getState() == RefreshState.None);
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            assertTrue(list.getAdapter().getItemCount() < 1 + Math.min(40, others));
        } finally {
            // The posts go again (as BasePostListFragment deletes: post id first, then the session),
            // so that other tests' feeds start with the seed posts.
            for (Map<String, Object> p : server.posts()) {
                // Only this test's posts go, each deleted with the session made above.
                if ("13750000003".equals(p.get("author"))) {
                    RetrofitTopicManager.getInstance().deletePost(String.valueOf(p.get("id")), session, (b, e) -> { });
                }
            }
            // others + 1 - 22 is the live count before posting: 24 - 22 = 2 in the example.
            waitFor(() -> videos() == others + 1 - 22);
        }
    }

    /** Starts the app with a saved login, opens the community feed and taps its first video. */
    private IjkSmallVideoActivity openFromFeed(String phone) {
        // The account is made only when the server lacks it; substring(7) keeps the last four
        // digits, so 13750000001 becomes 视频0001.
        if (server.account(phone) == null) {
            savedLogin(phone, "视频" + phone.substring(7));
        }
        // With a saved login the launcher starts MainActivity, and main is built from that intent.
        SelectLoginActivity launcher = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        idle();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        settle();
        // The same 1100 ms StartTest lets pass before every tab click.
        pass(1100);
        main.findViewById(R.id.communityTv).performClick();
        waitFor(() -> feed().getChildCount() > 1);
        // At most ten scrolls of a third of the feed; if no video row shows, the next line throws.
        for (int i = 0; i < 10 && videoRow() == null; i++) {
            feed().scrollBy(0, feed().getHeight() / 3);
            idle();
        }
        tapped = ((TextView) videoRow().findViewById(R.id.titleTv)).getText().toString();
        videoRow().findViewById(R.id.playImg).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IjkSmallVideoActivity.class.getName(), next.getComponent().getClassName());
        // From here frames come with the clock (run()), not at once: a playing video asks for frames
        // without end, so the looper would never be idle.
        ShadowChoreographer.setPaused(true);
        IjkSmallVideoActivity pager = Robolectric.buildActivity(IjkSmallVideoActivity.class, next).setup().get();
        RecyclerView list = pager.findViewById(R.id.recyclerView);
        // Waits for the first page (the tapped video and at least one more), then for the first
        // video to play.
        until(() -> list.getAdapter().getItemCount() >= 2);
        until(() -> list.getChildCount() > 0 && holder(list, 0).videoView.isPlaying());
        run(100);
        return pager;
    }

    private RecyclerView feed() {
        return main.findViewById(R.id.recyclerView);
    }

    /** The first feed row on screen with a video, or (after tapped is set) the tapped one. */
    private View videoRow() {
        for (int i = 0; i < feed().getChildCount(); i++) {
            View row = feed().getChildAt(i);
            TextView title = row.findViewById(R.id.titleTv);
            View video = row.findViewById(R.id.videoContainer);
            // Before the tap any row with a visible video matches; after it only the one whose
            // title equals tapped.
            if (video != null && video.getVisibility() == View.VISIBLE
                    && (tapped == null || tapped.contentEquals(title.getText()))) {
                return row;
            }
        }
        return null;
    }

    private String feedLikes() {
        return ((TextView) videoRow().findViewById(R.id.likeTv)).getText().toString();
    }

    /** Lets that much time pass on the main looper (frames included). */
    private static void run(long millis) {
        // With frames paused, idleFor advances Robolectric's clock by that span and runs every
        // main-looper task and frame due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs frames until the condition holds (answers arrive from OkHttp's threads), at most 10 s. */
    private static void until(BooleanSupplier condition) {
        // The deadline uses the wall clock, because the answers come from real threads, not the
        // looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The real sleep lets network threads deliver; run(20) then runs their posted
                // callbacks and frames.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            run(20);
        }
    }

    /** A finger drags the page up by half the screen and lets go. */
    private static void swipeUp(IjkSmallVideoActivity pager) {
        View root = pager.getWindow().getDecorView();
        // Starts at 80% of the decor height, rising 5% per 10 ms: on 1920 px (640dp at xxhdpi),
        // 1536 down to 576 in 96 px steps.
        float x = root.getWidth() / 2f;
        float y = root.getHeight() * 0.8f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            run(10);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - i * root.getHeight() * 0.05f, 0));
        }
        // The up is where the last move was; 1500 ms then let the page snap and the next video
        // start.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - root.getHeight() * 0.5f, 0));
        run(1500);
    }

    private static void doubleTap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Each tap holds 50 ms and the next down follows 60 ms after the up, so the two downs are
        // 110 ms apart.
        for (int tap = 0; tap < 2; tap++) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            run(50);
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            run(60);
        }
    }

    private static IjkSmallVideoHolder holder(RecyclerView list, int position) {
        // Null when no holder is laid out there; asserting fails early and clearly.
        IjkSmallVideoHolder h = (IjkSmallVideoHolder) list.findViewHolderForLayoutPosition(position);
        assertNotNull(h);
        return h;
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static List<?> stars(String id) {
        for (Map<String, Object> p : server.posts()) {
            if (String.valueOf(p.get("id")).equals(id)) {
                return (List<?>) p.get("stars");
            }
        }
        throw new AssertionError("no post " + id);
    }

    /** Live top-level video posts on the server. */
    private static int videos() {
        int n = 0;
        for (Map<String, Object> p : server.posts()) {
            // parent_id must be the Integer 0; a Long 0 would not equal it.
            if ("video".equals(p.get("type")) && Integer.valueOf(0).equals(p.get("parent_id")) && !(Boolean) p.get("deleted")) {
                n++;
            }
        }
        return n;
    }
}
