/*
 * Shows the signed-in user's profile and settings screen. It reads stored user info and toggle
 * states from SpUtil, fills the avatar, nickname and switches, and then wires up clicks and switch
 * changes. The match and community-push toggles are sent to the server and stored locally only
 * after a successful reply; chat push and the two audio toggles are stored and applied at once. An
 * EventBus subscription, held from onCreate to onDestroy, keeps the avatar, nickname and unread
 * marker in step with changes posted elsewhere. When push is on but system notifications are off,
 * a SkipSettingPopWindow prompt opens at the bottom of the screen.
 */
package com.briritix.wozhua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.netease.nim.uikit.custom.util.FriendsAvatarUtil;
import com.netease.nim.uikit.custom.util.IsFriendsUtil;
import com.netease.nim.uikit.custom.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.NormalPostBean;
import com.briritix.wozhua.bean.OpenMatchBean;
import com.briritix.wozhua.bean.UnreadReplyBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.dialog.SkipSettingPopWindow;
import com.briritix.wozhua.request.RetrofitCallback;
import com.briritix.wozhua.request.RetrofitManager;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.FileUtil;
import com.netease.nim.uikit.custom.util.RandomUtil;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the shared click listener for the plain views; each switch gets its own lambda in
 * setListener.
 */
public class PersonActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backImg, unreadImg;
    private TextView editNameTv,userTermTv,privacyTv ,feedbackTv, logoutTv;
    private CircleImageView iconImg;
    private TextView nickTv;
    private Switch agreeSwitch, agreeFcmSwitch,agreeChatSwitch,agreeAutoSendSwitch,agreeAutoPlaySwitch;
    private SpUtil spUtil;
    private RelativeLayout myPostContainer, myInfoContainer;
    /**
     * Both are filled from stored user info in setData and stay null when none is stored; the
     * server calls check them before sending.
     */
    private String session, userId;
    /**
     * Created in setData and reused by checkNotification, the dismiss listener and
     * onActivityResult.
     */
    private SkipSettingPopWindow skipSettingPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(this);
        setContentView(R.layout.activity_person);
        // Order matters: setData writes into the views found here, and it runs before setListener
        // so the initial setChecked calls do not fire the change listeners and send requests.
        initView();
        setData();
        // Must follow setData, because it attaches a dismiss listener to the popup created there.
        setListener();
        EventBus.getDefault().register(this);
        // Runs after setData because the request needs the session token read there.
        getUnreadCount();
    }

    private void initView() {
        unreadImg = findViewById(R.id.unreadImg);
        agreeFcmSwitch = findViewById(R.id.agreeFcmSwitch);
        agreeAutoSendSwitch = findViewById(R.id.agreeAutoSendSwitch);
        agreeAutoPlaySwitch = findViewById(R.id.agreeAutoPlaySwitch);
        backImg = findViewById(R.id.backImg);
        editNameTv = findViewById(R.id.editNameTv);
        feedbackTv = findViewById(R.id.feedbackTv);
        logoutTv = findViewById(R.id.logoutTv);
        iconImg = findViewById(R.id.iconImg);
        nickTv = findViewById(R.id.nickTv);
        agreeSwitch = findViewById(R.id.agreeSwitch);
        agreeChatSwitch = findViewById(R.id.agreeChatSwitch);
        myPostContainer = findViewById(R.id.myPostContainer);
        myInfoContainer = findViewById(R.id.myInfoContainer);
        userTermTv = findViewById(R.id.userTermTv);
        privacyTv = findViewById(R.id.privacyTV);
    }

    private void setData() {
        spUtil = SpUtil.getInstance(this);
        initIcon();

        UserInfoBean.DataBean userInfo = spUtil.getUserInfo();
        if (userInfo != null) {
            String nick = userInfo.getNickname();
            // Appending an empty string turns the numeric id into the String the match request
            // expects.
            userId = userInfo.getUserid() + "";
            nickTv.setText(nick);
            session = userInfo.getMy_token();
        }
        // The match, community and chat toggles default to on when nothing is stored; the two
        // audio toggles below default to off.
        boolean openMatch = SpUtil.getInstance(this).getBooleanValue("open_match", true);
        agreeSwitch.setChecked(openMatch);

        boolean openFcm = SpUtil.getInstance(this).getBooleanValue("open_community", true);
        agreeFcmSwitch.setChecked(openFcm);
        boolean openChat =  SpUtil.getInstance(this).getBooleanValue("open_chat",true);
        agreeChatSwitch.setChecked(openChat);

        skipSettingPopWindow= new SkipSettingPopWindow(this);
        if ( openFcm || openChat){
            // Posted so the check runs once the switch is attached to a window, since the prompt
            // is anchored to this view.
            agreeFcmSwitch.post(()->checkNotification());
        }

        boolean isAutoPlayAudioMsg =  SpUtil.getInstance(this).getBooleanValue("is_auto_play_audio_msg",false);
        agreeAutoPlaySwitch.setChecked(isAutoPlayAudioMsg);

        boolean isAutoSendAudioMsg =  SpUtil.getInstance(this).getBooleanValue("is_auto_send_audio_msg",false);
        agreeAutoSendSwitch.setChecked(isAutoSendAudioMsg);
    }

    /**
     * Shows the reply marker only for a non-empty number other than "0", for example "3". A failed
     * call, non-zero code, null data or empty number leaves the marker as it was.
     */
    private void getUnreadCount() {
        RetrofitTopicManager.getInstance().getUnreadReplyCount(session, (UnreadReplyBean bean, Throwable e) -> {
            if (bean != null) {
                if (bean.getCode() == 0) {
                    if (bean.getData()!=null){
                        String number = bean.getData().getNumber();
                        if (!TextUtils.isEmpty(number)){
                            if (number.equals("0")) {
                                unreadImg.setVisibility(View.GONE);
                            } else {
                                unreadImg.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Chooses an avatar source in order: the stored avatar_path, then the account avatar, then a
     * random bundled avatar. With none stored, a random name is drawn; its resource image is saved
     * into the files directory and that file path is stored.
     */
    private void initIcon(){
        SpUtil sp = SpUtil.getInstance(this);
        String avatarUrl = sp.getStringValue("avatar_path", null);
        if (TextUtils.isEmpty(avatarUrl)){
            UserInfoBean.DataBean userInfo = sp.getUserInfo();
            if (userInfo != null){
                String avatar = userInfo.getAvatar();
                if (!TextUtils.isEmpty(avatar)){
                    avatarUrl = avatar;
                }
            }
            if (TextUtils.isEmpty(avatarUrl)){
                avatarUrl = RandomUtil.getRandomAvatar();
                int res = RandomUtil.getAvatarIdByName(avatarUrl);
                FileUtil.saveImage(res, avatarUrl, this);
                // The stored value is filesDir/name, so later launches take the first source and
                // load the file. This run still holds the bare name and goes through the resource
                // branch below.
                sp.setStringValue("avatar_path", getFilesDir() + "/" + avatarUrl);
            }
        }
        // Names starting with tx_ are turned into a drawable id; any other value is handed to
        // Glide as a path or URL. Both fall back to tx_2 on error.
        if (avatarUrl.startsWith("tx_")){
            int res = RandomUtil.getAvatarIdByName(avatarUrl);
            Glide.with(this).load(res).error(R.mipmap.tx_2).into(iconImg);
        }else{
            Glide.with(this).load(avatarUrl).error(R.mipmap.tx_2).into(iconImg);
        }
    }
    private void setListener() {
        userTermTv.setOnClickListener(this);
        privacyTv.setOnClickListener(this);
        backImg.setOnClickListener(this);
        editNameTv.setOnClickListener(this);
        feedbackTv.setOnClickListener(this);
        logoutTv.setOnClickListener(this);
        iconImg.setOnClickListener(this);
        // Match and community changes go through server-backed handlers, while the audio toggles
        // below are only saved locally and confirmed with a toast.
        agreeSwitch.setOnCheckedChangeListener((compoundButton, b) -> onMatchCheckedChanged(b));
        agreeFcmSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            onFcmCheckedChanged(b);
        });
        agreeChatSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            onChatCheckedChanged(b);
        });
        agreeAutoSendSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            SpUtil.getInstance(this).changeBooleanValue("is_auto_send_audio_msg",b);
            String sendTip = "";
            if (b){
                sendTip = getString(R.string.openAutoSend);
            }else{
                sendTip = getString(R.string.closeAutoSend);
            }
            Toast.makeText(PersonActivity.this,sendTip,Toast.LENGTH_SHORT).show();
        });
        agreeAutoPlaySwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            SpUtil.getInstance(this).changeBooleanValue("is_auto_play_audio_msg",b);
            String sendTip = "";
            if (b){
                sendTip = getString(R.string.openAutoPlay);
            }else{
                sendTip = getString(R.string.closeAutoPlay);
            }
            Toast.makeText(PersonActivity.this,sendTip,Toast.LENGTH_SHORT).show();
        });
        myPostContainer.setOnClickListener(this);
        myInfoContainer.setOnClickListener(this);
        // Puts the window back to full opacity whenever the notification prompt closes.
        skipSettingPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                skipSettingPopWindow.backgroundAlpha(PersonActivity.this, 1.0f);
            }
        });
    }

    /**
     * Delivered on the main thread, so views can be touched directly. Type 1 carries a new avatar,
     * type 2 a nickname, and type 17 an unread count that uses the same "0"/empty rule as
     * getUnreadCount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        if (message.getType() == 1) {
            Glide.with(this).load(message.getMessage()).into(iconImg);
        }
        if (message.getType() == 2) {
            nickTv.setText(message.getMessage());
        }
        if (message.getType() == 17){
            String unreadStr = message.getMessage();
            if (!TextUtils.isEmpty(unreadStr) && !unreadStr.equals("0")) {
                unreadImg.setVisibility(View.VISIBLE);
            } else {
                unreadImg.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops the bus's reference to this finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImg:
                finish();
                break;
               case R.id.myPostContainer:
                TopicDetailActivity.start(this, true, true,null);
                break;
            case R.id.myInfoContainer:
                Intent info = new Intent(this, ReplayListActivity.class);
                startActivity(info);
                break;
            case R.id.editNameTv:
                Intent edit = new Intent(this, EditActivity.class);
                startActivity(edit);
                break;
            case R.id.feedbackTv:
                Intent feedBack = new Intent(this, FeedbackActivity.class);
                startActivity(feedBack);
                break;
            // Asks for confirmation first; cancel does nothing.
            case R.id.logoutTv:
                EasyAlertDialogHelper.OnDialogActionListener onDialogActionListener = new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                    }
                    @Override
                    public void doOkAction() {

                        // On confirm, all three local stores are cleared and the login screen
                        // opens. This screen finishes, then event type 18 is posted for other
                        // subscribers.
                        SpUtil.getInstance(PersonActivity.this).clearSp();
                        FriendsAvatarUtil.getInstance(PersonActivity.this).clearSp();
                        IsFriendsUtil.getInstance(PersonActivity.this).clearSp();
                        Intent intent = new Intent(PersonActivity.this, SelectLoginActivity.class);
                        startActivity(intent);
                        finish();
                        EventBus.getDefault().post(new EventMessage(18, ""));
                    }
                };
                EasyAlertDialogHelper.createOkCancelDiolag(this, null, "确认退出登录？", "退出", "取消", false, onDialogActionListener).show();
                break;
            case R.id.userTermTv:
                WebViewActivity.start(this,"http://app-api.example/document/agreement", "用户协议");
                break;
            case R.id.privacyTV:
                WebViewActivity.start(this,"http://app-api.example/document/privacy", "隐私政策");
                break;
            case R.id.iconImg:
                Intent avatarIntent = new Intent(this,IconActivity.class);
                // Passes the stored avatar path, or the account avatar when none is stored, to the
                // viewer as the "path" extra. The value may still be empty or null.
                String avatarPath = SpUtil.getInstance(this).getStringValue("avatar_path", "");
                if (TextUtils.isEmpty(avatarPath)){
                    UserInfoBean.DataBean userInfo = SpUtil.getInstance(this).getUserInfo();
                    if (userInfo != null){
                        avatarPath = userInfo.getAvatar();
                    }
                }
                avatarIntent.putExtra("path",avatarPath);
                startActivity(avatarIntent);
                break;
        }
    }

    /**
     * Maps the switch to status 1 or 0 and picks a toast text. Without a userId it returns before
     * any request, so the switch moves but the stored open_match value does not.
     */
    private void onMatchCheckedChanged(boolean isChecked) {
        String text = "";
        int matchStatus = 0;
        if (isChecked) {
            matchStatus = 1;
            text = getResources().getString(R.string.openMatch);
        } else {
            matchStatus = 0;
            text = getResources().getString(R.string.closeMatch);
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Effectively final copies are needed for capture by the anonymous callback.
        int finalMatchStatus = matchStatus;
        String finalText = text;
        RetrofitManager.getInstance().openMatchBean(matchStatus, userId, new RetrofitCallback<OpenMatchBean>() {
            @Override
            public void onSuccess(OpenMatchBean bean) {
                // The toast and local save happen only when the reply reports success. On failure
                // the switch keeps its new position while the stored value stays unchanged.
                if (bean != null && bean.isStatus()) {
                    Toast.makeText(PersonActivity.this, finalText, Toast.LENGTH_SHORT).show();
                    SpUtil.getInstance(PersonActivity.this).changeBooleanValue("open_match", finalMatchStatus == 0 ? false : true);
                }
            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * Saves the choice first, then turns both the push service and the NIM client notifications on
     * or off. Only enabling checks system notification permission.
     */
    private void onChatCheckedChanged(boolean isChecked) {
        SpUtil.getInstance(this).changeBooleanValue("open_chat", isChecked);
        if (isChecked){
            NIMClient.getService(MixPushService.class).enable(true);
            ToastUtil.showBottom(this,"开启聊天推送");
            NIMClient.toggleNotification(true);
            checkNotification();
        }else{
            NIMClient.getService(MixPushService.class).enable(false);
            NIMClient.toggleNotification(false);
            ToastUtil.showBottom(this,"关闭聊天推送");
        }
    }

    /**
     * Works like the match toggle, but keys the request on the session token. Success is code 0
     * rather than a boolean status.
     */
    private void onFcmCheckedChanged(boolean isChecked) {
        String text = "";
        int status = 0;
        if (isChecked) {
            status = 1;
            text = getResources().getString(R.string.openFcm);
        } else {
            status = 0;
            text = getResources().getString(R.string.closeFcm);
        }
        if (TextUtils.isEmpty(session)) {
            return;
        }
        String finalText = text;
        RetrofitTopicManager.getInstance().openFcm(status, session, (bean, e) -> {
            if (bean != null) {
                if (bean.getCode() == 0) {
                    Toast.makeText(this, finalText, Toast.LENGTH_SHORT).show();
                    // Stores the switch state only after code 0; enabling also checks whether
                    // system notifications are allowed.
                    SpUtil.getInstance(this).changeBooleanValue("open_community", isChecked);
                    if (isChecked){
                        checkNotification();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the settings prompt only when notifications are disabled for the app, creating it if
     * needed. The lock-screen window flag is added on every call, whatever the check finds.
     */
    private void checkNotification(){
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isOpened){
            if(skipSettingPopWindow == null){
                skipSettingPopWindow = new SkipSettingPopWindow(this);
            }
            skipSettingPopWindow.show();
            // Shown anchored to the community switch at the bottom gravity with no offset.
            skipSettingPopWindow.showAtLocation(agreeFcmSwitch, Gravity.BOTTOM, 0, 0);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result on to the prompt.
        skipSettingPopWindow.onActivityResult(requestCode,resultCode,data);
    }
}
