/*
 * Plays one video full screen with the GSY player and ties the player's shared manager to the
 * activity: pause and resume follow the activity, and all videos are released when it is
 * destroyed.
 */
package com.briritix.wozhua.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.briritix.wozhua.R;
import com.briritix.wozhua.custom.widget.MGsyVideoView;

/**
 * 全屏播放视频
 * Extras: "url" (a remote URL or a local file path) and "title" (shown in the player, may be "").
 */
public class PlayVideoActivity extends BaseActivity {
    private MGsyVideoView gsyVideoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video);
        gsyVideoPlayer = findViewById(R.id.gsyVideoPlayer);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // A missing title becomes an empty one before setUp.
        gsyVideoPlayer.setUp(url, true, null, title == null ? "" : title);
        // This screen is already full screen, so the player's own full-screen button is not needed.
        gsyVideoPlayer.getFullscreenButton().setVisibility(View.GONE);
        gsyVideoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // The player's own back button closes the activity.
        gsyVideoPlayer.getBackButton().setOnClickListener(v -> finish());
        gsyVideoPlayer.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GSYVideoManager is static and shared, so the playing video pauses with the activity.
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every video of the shared manager, not only this screen's player.
        GSYVideoManager.releaseAllVideos();
    }
}
