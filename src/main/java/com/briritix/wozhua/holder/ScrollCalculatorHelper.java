/*
 * The list's scroll listener forwards both callbacks here. An idle state picks one row's player
 * and schedules it to start, and each scroll checks whether the started row has left the visible
 * range. playingPlayer and playingPosition remember only a player that this class started.
 * pendingPlay holds at most one scheduled start, and all work runs on the main thread.
 */
package com.briritix.wozhua.holder;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Auto-play for a post list: when scrolling stops, the player (view id playViewId) of the row
 * whose player centre lies in the band rangeTop..rangeBottom (screen px) and nearest its middle
 * starts; the player it started is released once its row scrolls out of view.
 */
public class ScrollCalculatorHelper {
    private static final long PLAY_DELAY = 400;

    private final int playViewId;
    private final int rangeTop;
    private final int rangeBottom;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingPlay;
    private StandardGSYVideoPlayer playingPlayer;
    private int playingPosition = RecyclerView.NO_POSITION;

    public ScrollCalculatorHelper(int playViewId, int rangeTop, int rangeBottom) {
        this.playViewId = playViewId;
        this.rangeTop = rangeTop;
        this.rangeBottom = rangeBottom;
    }

    public void onScrollStateChanged(RecyclerView view, int newState) {
        // Any change of scroll state cancels a scheduled start, so a row chosen but scrolled away
        // again within the delay never plays.
        if (pendingPlay != null) {
            handler.removeCallbacks(pendingPlay);
            pendingPlay = null;
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            playVideo(view);
        }
    }

    public void onScroll(RecyclerView view, int firstVisible, int lastVisible, int visibleCount) {
        if (playingPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // firstVisible and lastVisible are compared with the adapter position saved when playback
        // started.
        if (playingPosition < firstVisible || playingPosition > lastVisible) {
            // Only one video plays at a time; release only if it is still the one started here.
            if (playingPlayer != null && isActive(playingPlayer)) {
                GSYVideoManager.releaseAllVideos();
            }
            playingPlayer = null;
            playingPosition = RecyclerView.NO_POSITION;
        }
    }

    private void playVideo(RecyclerView view) {
        // Example: for the band 200..800 the middle is 500. Players centred at 450 and 620 are 50
        // and 120 px away, so the first one wins, and a player centred at 850 lies outside the
        // band and is skipped.
        int bandMiddle = (rangeTop + rangeBottom) / 2;
        StandardGSYVideoPlayer best = null;
        int bestPosition = RecyclerView.NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        int[] location = new int[2];
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            View player = child.findViewById(playViewId);
            // Skips rows without a player of that type, and players that are hidden or not yet
            // laid out, whose screen position would mean nothing.
            if (!(player instanceof StandardGSYVideoPlayer) || !player.isShown() || player.getHeight() == 0) {
                continue;
            }
            player.getLocationOnScreen(location);
            int centre = location[1] + player.getHeight() / 2;
            if (centre < rangeTop || centre > rangeBottom) {
                continue;
            }
            int distance = Math.abs(centre - bandMiddle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = (StandardGSYVideoPlayer) player;
                bestPosition = view.getChildAdapterPosition(child);
            }
        }
        // A chosen player that is already preparing, playing or paused is left alone, so stopping
        // again on the same row does not restart it.
        if (best == null || isActive(best)) {
            return;
        }
        final StandardGSYVideoPlayer target = best;
        final int targetPosition = bestPosition;
        // A short delay, so a row only passing through the band while the user keeps scrolling
        // does not start.
        pendingPlay = () -> {
            pendingPlay = null;
            // The position is recorded only when playback really starts, so onScroll releases
            // nothing for a start that was cancelled.
            playingPlayer = target;
            playingPosition = targetPosition;
            target.startPlayLogic();
        };
        handler.postDelayed(pendingPlay, PLAY_DELAY);
    }

    /**
     * Preparing, playing or paused: a paused video is left for the user to resume.
     */
    private static boolean isActive(StandardGSYVideoPlayer player) {
        int state = player.getCurrentState();
        return state == StandardGSYVideoPlayer.CURRENT_STATE_PREPAREING
                || state == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING
                || state == StandardGSYVideoPlayer.CURRENT_STATE_PAUSE;
    }
}
