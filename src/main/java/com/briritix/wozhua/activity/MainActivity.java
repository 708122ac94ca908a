/*
 * The home screen of the app: a three-page ViewPager (community, match, messages) with tab labels,
 * the user's avatar and a floating post menu. onCreate subscribes to the IM client's online status
 * and to EventBus, stores the phone's ROM type, handles notification or reply extras from the
 * launching intent, and then builds the views, avatar and pager; onDestroy removes both
 * subscriptions. Page swipes and tab clicks both go through setSelectTab, and each page change is
 * broadcast as an EventMessage of type 15. Incoming EventMessages update the avatar or the unread
 * dot, or close the screen. All click handlers share one 1-second debounce through clickTime.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.netease.nim.uikit.custom.util.AdapterUtil;
import com.netease.nim.uikit.custom.util.FriendsAvatarUtil;
import com.netease.nim.uikit.custom.util.IsFriendsUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimIntent;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.briritix.wozhua.R;
import com.briritix.wozhua.adapter.MainPagerAdapter;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.fragment.CommunityFragment;
import com.briritix.wozhua.fragment.MatchFragment;
import com.briritix.wozhua.fragment.MessageFragment;
import com.briritix.wozhua.push.HMSPushHelper;
import com.briritix.wozhua.push.PushUtil;
import com.briritix.wozhua.request.RetrofitManager;
import com.briritix.wozhua.util.FileUtil;
import com.netease.nim.uikit.custom.util.RandomUtil;
import com.briritix.wozhua.util.RomUtil;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private CircleImageView iconImg;
    private ViewPager viewPager;
    private ImageView unreadImg;
    private TextView matchTab, communityTab, messageTab;
    private FrameLayout postContainer;
    private CircleImageView postImg, postTextImg, postVideoImg;
    private List<Fragment> fragmentList;
    /**
     * Time of the last click that isSingleClick accepted; all buttons share it, and the starting
     * value 0 lets the first click through.
     */
    private long clickTime = 0;
    /**
     * Time of the last back press that showed the exit toast; being static, it keeps its value
     * across instances of this activity in the same process.
     */
    private static long curTime;

    //被踢下线时清空本地数据并提示重新登录；同一实例用于注册和注销
    private final Observer<StatusCode> onlineStatusObserver = statusCode -> {
        // Other status codes are ignored; only a kick-out clears data and prompts.
        if (statusCode == StatusCode.KICKOUT) {
            // The three local stores are cleared before the dialog appears, so the saved login
            // data is gone even if the user never taps OK.
            SpUtil.getInstance(this).clearSp();
            FriendsAvatarUtil.getInstance(this).clearSp();
            IsFriendsUtil.getInstance(this).clearSp();
            // Posted with runOnUiThread so the dialog is shown on the UI thread, whichever thread
            // delivers the status.
            runOnUiThread(() -> {
                EasyAlertDialogHelper.createOkDiolag(this, null, "您已被其他设备挤出，请重新登录", "确定", false, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doOkAction() {
                        // OK leads to the login chooser and closes this screen.
                        Intent intent = new Intent(MainActivity.this, SelectLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
            });
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(this);
        setContentView(R.layout.activity_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //云信监听登录状态
        observeOnlineStatus(true);
        //判断手机厂商系统类型
        initRomType();
        // getData runs before the views exist because it may start another activity or open a chat
        // on top of this one.
        getData();
        // initView must come before initIcon and initAdapter, which use iconImg and viewPager.
        initView();
        initIcon();
        initAdapter();
        // Registered after the views are built, so events that touch iconImg or unreadImg find
        // them set.
        EventBus.getDefault().register(this);
        //清空系统消息
        NIMClient.getService(SystemMessageService.class).clearSystemMessages();
        // Push tokens for HMS and OPPO are requested on every creation of this screen.
        HMSPushHelper.getInstance().getHMSToken(this);
        PushUtil.updateOppoToken(this);
    }

    /**
     * Builds a text message to one fixed P2P account, adds the remote-extension map from
     * AdapterUtil plus a "friendAccount" entry naming that same account, and sends it through
     * MsgService.
     */
    private void post() {
        String content = "this is an example";
        IMMessage message = MessageBuilder.createTextMessage("13d4c90def203ad29f5856110a571939", SessionTypeEnum.P2P, content);
        Map<String, Object> map = AdapterUtil.getRemoteMap("13d4c90def203ad29f5856110a571939", NimUIKit.getAccount(), this);
        map.put("friendAccount", "13d4c90def203ad29f5856110a571939");
        message.setRemoteExtension(map);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        MsgService msgService = NIMClient.getService(MsgService.class);
    }

    private void observeOnlineStatus(boolean register) {
        //注册或注销在线状态监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
    }


    /**
     * The ROM is detected only while "device_rom_type" is empty. The first match among MIUI, EMUI,
     * OPPO and vivo wins, and "unknown_rom_type" is the fallback, so the value is never empty
     * afterwards and later launches skip detection.
     */
    private void initRomType() {
        String value = SpUtil.getInstance(this).getStringValue("device_rom_type", null);
        if (TextUtils.isEmpty(value)) {
            if (RomUtil.isMiui()) {
                SpUtil.getInstance(this).setStringValue("device_rom_type", "mi");
            } else if (RomUtil.isEmui()) {
                SpUtil.getInstance(this).setStringValue("device_rom_type", "huawei");
            } else if (RomUtil.isOppo()) {
                SpUtil.getInstance(this).setStringValue("device_rom_type", "oppo");
            } else if (RomUtil.isVivo()) {
                SpUtil.getInstance(this).setStringValue("device_rom_type", "vivo");
            } else {
                SpUtil.getInstance(this).setStringValue("device_rom_type", "unknown_rom_type");
            }
        }
    }

    private void initView() {
        iconImg = findViewById(R.id.mineIcon);
        viewPager = findViewById(R.id.viewPager);
        // A limit of 3 covers both neighbours of any page, so all three fragments stay alive while
        // the user switches pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(1);

        iconImg.setOnClickListener(this);
        postImg = findViewById(R.id.postImg);
        postTextImg = findViewById(R.id.postText);
        postVideoImg = findViewById(R.id.postVideo);
        postContainer = findViewById(R.id.postContainer);
        postContainer.setOnClickListener(this);
        postImg.setOnClickListener(this);
        postTextImg.setOnClickListener(this);
        postVideoImg.setOnClickListener(this);
        initTab();
    }

    private void initTab() {
        matchTab = findViewById(R.id.matchTv);
        communityTab = findViewById(R.id.communityTv);
        messageTab = findViewById(R.id.messageTv);
        unreadImg = findViewById(R.id.unreadImg);
        matchTab.setOnClickListener(this);
        communityTab.setOnClickListener(this);
        messageTab.setOnClickListener(this);
    }

    /**
     * The avatar is chosen in order: the saved "avatar_path", then the avatar from the stored user
     * info, then a random bundled avatar. A random avatar is also written to the files directory,
     * and that file path is saved as "avatar_path".
     */
    private void initIcon() {
        SpUtil spUtil = SpUtil.getInstance(this);
        String icon = spUtil.getStringValue("avatar_path", null);
        if (TextUtils.isEmpty(icon)) {
            UserInfoBean.DataBean data = spUtil.getUserInfo();
            if (data != null) {
                String temp = data.getAvatar();
                if (!TextUtils.isEmpty(temp)) {
                    icon = temp;
                }
            }
            if (TextUtils.isEmpty(icon)) {
                icon = RandomUtil.getRandomAvatar();
                FileUtil.saveImage(RandomUtil.getAvatarIdByName(icon), icon, this);
                spUtil.setStringValue("avatar_path", getFilesDir() + "/" + icon);
            }
        }
        // A name starting with "tx_" is resolved to a bundled resource id; anything else is loaded
        // by Glide as a URL or a path. For example, on the next launch "avatar_path" holds the
        // saved file path, which starts with the files directory rather than "tx_", so the else
        // branch loads that file.
        if (icon.startsWith("tx_")) {
            int resId = RandomUtil.getAvatarIdByName(icon);
            Glide.with(this)
                    .load(resId)
                    .error(R.mipmap.tx_2)
                    .into(iconImg);
        } else {
            Glide.with(this)
                    .load(icon)
                    .error(R.mipmap.tx_2)
                    .into(iconImg);
        }
    }

    private void getData() {
        Intent intent = getIntent();
        if (intent == null) return;
        // The "reply" extra takes precedence; it returns early, so any notification extra is then
        // ignored.
        if (intent.hasExtra("reply")) {
            //跳转到“回复我的”
            Intent reply = new Intent(this, ReplayListActivity.class);
            startActivity(reply);
            return;
        }
        //有EXTRA.NOTIFY_CONTENT 则为点击通知栏消息，打开对应会话
        if (intent.hasExtra(NimIntent.EXTRA_NOTIFY_CONTENT)) {
            IMMessage message = (IMMessage) intent.getSerializableExtra(NimIntent.EXTRA_NOTIFY_CONTENT);
            // The extra is removed so that later reads of this same intent no longer see it.
            intent.removeExtra(NimIntent.EXTRA_NOTIFY_CONTENT);
            NimUIKit.startP2PSession(this, message.getSessionId());
        }
    }

    private void initAdapter() {
        initFragment();
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), null, fragmentList);
        viewPager.setAdapter(adapter);
        viewPagerListener();
        //默认显示匹配界面
        viewPager.setCurrentItem(1);
    }

    /**
     * The order of this list fixes the page indexes that setSelectTab and onPageSelected rely on:
     * 0 community, 1 match, 2 messages.
     */
    private void initFragment() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new CommunityFragment());
        fragmentList.add(new MatchFragment());
        fragmentList.add(new MessageFragment());
    }

    private void viewPagerListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Releasing all videos stops playback left running on the page being left.
                GSYVideoManager.releaseAllVideos();
                // Type 15 carries the new page index as a string for other subscribers.
                EventBus.getDefault().post(new EventMessage(15, String.valueOf(position)));
                // Only the community page shows the post button. Other pages hide the whole menu
                // and reset the icon to "create", so coming back to page 0 shows it collapsed.
                if (position == 0) {
                    postImg.setVisibility(View.VISIBLE);
                } else {
                    postImg.setImageResource(R.mipmap.create);
                    postImg.setVisibility(View.GONE);
                    postTextImg.setVisibility(View.GONE);
                    postVideoImg.setVisibility(View.GONE);
                    postContainer.setVisibility(View.GONE);
                }
                setSelectTab(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Positions other than 0 and 1 are treated as the messages tab. isClick is true only for tab
     * clicks. The pager then fires onPageSelected, which calls back here with false, so the two
     * calls never loop; for example, tapping messages gives setSelectTab(2, true), then
     * setCurrentItem(2), then setSelectTab(2, false).
     */
    private void setSelectTab(int position, boolean isClick) {
        if (position == 0) {
            communityTab.setTextColor(Color.parseColor("#111111"));
            matchTab.setTextColor(Color.parseColor("#757575"));
            messageTab.setTextColor(Color.parseColor("#757575"));
        } else if (position == 1) {
            communityTab.setTextColor(Color.parseColor("#757575"));
            matchTab.setTextColor(Color.parseColor("#111111"));
            messageTab.setTextColor(Color.parseColor("#757575"));
        } else {
            communityTab.setTextColor(Color.parseColor("#757575"));
            matchTab.setTextColor(Color.parseColor("#757575"));
            messageTab.setTextColor(Color.parseColor("#111111"));
        }
        if (isClick) {
            viewPager.setCurrentItem(position, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        // For type 1 the message text is the new avatar location, reloaded at once; each type is
        // checked by its own if.
        if (message.getType() == 1) {
            Glide.with(this)
                    .load(message.getMessage())
                    .error(R.mipmap.tx_2)
                    .into(iconImg);
        }
        //登出，当前界面销毁
        if (message.getType() == 8) {
            finish();
        }
        //消息提示小圆点
        if (message.getType() == 12) {
            if (message.isFlag()) {
                unreadImg.setVisibility(View.VISIBLE);
            } else {
                unreadImg.setVisibility(View.GONE);
            }
        }
        //退出账号，当前界面销毁。
        if (message.getType() == 18) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Collapses the post menu when the user returns, for example from a post screen.
        showPostMenu(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        observeOnlineStatus(false);//停止监听
    }

    @Override
    public void onBackPressed() {
        //两次返回键才退出，防止误触
        if ((System.currentTimeMillis() - curTime) > 3000L) {
            curTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.pressExit, Toast.LENGTH_SHORT).show();
        } else {
            // Before exiting, reports the user as offline (status 0) using the stored user id as a
            // string.
            RetrofitManager.getInstance().updateOnline("" + SpUtil.getInstance(this).getUserInfo().getUserid(), 0);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mineIcon:
                // Every case first passes the shared debounce. The avatar click requests fresh
                // user info before opening PersonActivity.
                if (!isSingleClick()) return;
                String username = SpUtil.getInstance(this).getUserInfo().getUsername();
                RetrofitManager.getInstance().getUserInfo(username);
                Intent intent = new Intent(this, PersonActivity.class);
                startActivity(intent);
                break;
            case R.id.communityTv:
                if (!isSingleClick()) return;
                setSelectTab(0, true);
                break;
            case R.id.matchTv:
                if (!isSingleClick()) return;
                setSelectTab(1, true);
                break;
            case R.id.messageTv:
                if (!isSingleClick()) return;
                setSelectTab(2, true);
                break;
            case R.id.postImg:
                if (!isSingleClick()) return;
                // The main button toggles the menu, using the visibility of the text button as the
                // current state.
                if (postTextImg.getVisibility() == View.VISIBLE) {
                    showPostMenu(false);
                } else {
                    showPostMenu(true);
                }
                break;
            case R.id.postText:
                if (!isSingleClick()) return;
                startActivity(new Intent(this, PostImgActivity.class));
                break;
            case R.id.postVideo:
                if (!isSingleClick()) return;
                startActivity(new Intent(this, PostVideoActivity.class));
                break;
            // Tapping the backdrop container collapses the menu.
            case R.id.postContainer:
                if (!isSingleClick()) return;
                showPostMenu(false);
                break;
        }
    }

    /**
     * Both sub-buttons and the backdrop are shown or hidden together, and the main icon switches
     * between "close" (open) and "create" (collapsed).
     */
    private void showPostMenu(boolean show) {
        postTextImg.setVisibility(show ? View.VISIBLE : View.GONE);
        postVideoImg.setVisibility(show ? View.VISIBLE : View.GONE);
        postContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            postImg.setImageResource(R.mipmap.close);
        } else {
            postImg.setImageResource(R.mipmap.create);
        }
    }

    /**
     * A click passes only if more than 1000 ms have gone by since the last accepted click.
     * Rejected clicks do not move clickTime, so with a pass at 5000 ms, a click at 5600 is dropped
     * and one at 6100 passes. Because all buttons share this window, a tab tap followed within a
     * second by an avatar tap loses the second tap.
     */
    private boolean isSingleClick() {
        boolean result = true;
        if ((System.currentTimeMillis() - clickTime) > 1000) {
            clickTime = System.currentTimeMillis();
        } else {
            result = false;
        }
        return result;
    }
}
