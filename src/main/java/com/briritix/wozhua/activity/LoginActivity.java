/*
 * Collects a nickname and a sex choice for the phone number passed in, then registers them with
 * the server together with an avatar string from RandomUtil. After that it logs into NIM with the
 * account and token the server returns. onClick either toggles the collapsible sex options or
 * validates the form and calls post, which gathers the values for postRequest. On a good reply,
 * the user data JSON, the avatar path and the friend info are stored before yunLogin runs. Once
 * NIM login succeeds, the is_login flag is set and MainActivity opens in a fresh task; the loading
 * dialog spans the whole sequence and is closed on every success and failure branch.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.custom.util.FriendsAvatarUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.request.RetrofitLoginManager;
import com.briritix.wozhua.util.FileUtil;
import com.netease.nim.uikit.custom.util.RandomUtil;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private EditText inputNickEdt;
    private RadioGroup radioGroup;
    private RadioButton blButton;
    private RadioButton glButton;
    private RadioButton bisexButton;
    private ImageView expandImg;
    private TextView finishTv;
    /**
     * Starts false, is flipped by the expand icon, and drives the visibility of the three sex
     * buttons.
     */
    private boolean isExpand = false;
    /**
     * Phone number from the "phone" extra, sent unchanged with the registration request.
     */
    private String phone;

    /**
     * Launches this screen with the phone number as the "phone" extra.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(this);
        setContentView(R.layout.activity_login);
        initView();
        setListener();
    }

    private void initView() {
        phone = getIntent().getStringExtra("phone");
        inputNickEdt = findViewById(R.id.inputNickEdt);
        radioGroup = findViewById(R.id.radioGroup);
        blButton = findViewById(R.id.blButton);
        glButton = findViewById(R.id.glButton);
        bisexButton = findViewById(R.id.bisexualButton);
        expandImg = findViewById(R.id.expandImg);
        finishTv = findViewById(R.id.finishTv);
    }

    private void setListener() {
        expandImg.setOnClickListener(this);
        finishTv.setOnClickListener(this);
    }


    /**
     * Reads isExpand, so callers must update the flag before calling this.
     */
    private void setRadioButtonVisible() {
        blButton.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        glButton.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        bisexButton.setVisibility(isExpand ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expandImg:
                // Each tap flips the state and swaps the icon between drop_down (collapsed) and
                // retract (expanded).
                if (isExpand) {
                    isExpand = false;
                    setRadioButtonVisible();
                    expandImg.setImageResource(R.mipmap.drop_down);

                } else {
                    isExpand = true;
                    setRadioButtonVisible();
                    expandImg.setImageResource(R.mipmap.retract);
                }

                break;


            case R.id.finishTv:
                String nick = inputNickEdt.getText().toString().trim();
                // Needs both a non-empty trimmed nickname and a checked button;
                // getCheckedRadioButtonId returns -1 when none is checked. The nickname is tested
                // first, so with both missing only NickEmpty is shown.
                if (!TextUtils.isEmpty(nick) && radioGroup.getCheckedRadioButtonId() != -1) {
                    post();
                } else {
                    if (TextUtils.isEmpty(nick)) {
                        Toast.makeText(this, R.string.NickEmpty, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.SexEmpty, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void post() {
        // The dialog shown here is closed by postRequest on a bad reply or by one of yunLogin's
        // callbacks.
        onLoading(true);
        String nick = inputNickEdt.getText().toString().trim();
        int id = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = findViewById(id);
        // The sex value sent to the server is the checked button's tag, which must be a String.
        String sex = (String) radioButton.getTag();
        // The same avatar string goes to the server as the image value, to RandomUtil to get the
        // numeric id, and to FileUtil and the stored avatar path.
        String imageUrl = RandomUtil.getRandomAvatar();
        int avatarId = RandomUtil.getAvatarIdByName(imageUrl);
        postRequest(avatarId, sex, nick, imageUrl, phone);
    }


    private void postRequest(final int id, String sex, String nick, final String imageUrl, String phone) {
        // A reply counts as success only when it exists, reports status true and carries data;
        // anything else, including a call that fails with e, ends loading with the networkError
        // toast.
        RetrofitLoginManager.getInstance().newLogin(sex, imageUrl, phone, nick, (bean, e) -> {
            if (bean != null && bean.isStatus() && bean.getData() != null) {
                String json = new Gson().toJson(bean.getData());
                FileUtil.saveImage(id, imageUrl, LoginActivity.this);
                SpUtil.getInstance(LoginActivity.this).setStringValue("user_data", json);
                // The path is the app's files folder and the avatar name, where saveImage wrote it.
                String imagePath = getFilesDir() + "/" + imageUrl;
                SpUtil.getInstance(LoginActivity.this).setStringValue("avatar_path", imagePath);
                // Stores the same user JSON under the account's username in FriendsAvatarUtil.
                FriendsAvatarUtil.getInstance(LoginActivity.this).setOneAllUserInfo(bean.getData().getUsername(), new Gson().toJson(bean.getData()));
                yunLogin(bean);
            } else {
                onLoading(false);
                Toast.makeText(LoginActivity.this, R.string.networkError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void yunLogin(UserInfoBean bean) {
        // The server's username and token become the NIM login credentials.
        String account = bean.getData().getUsername();
        String token = bean.getData().getToken();
        LoginInfo info = new LoginInfo(account, token);
        // The NIM login call is made on the UI thread through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NimUIKit.login(info, new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        // is_login is recorded only after NIM accepts the login, not after the
                        // server reply.
                        SpUtil.getInstance(LoginActivity.this).changeBooleanValue("is_login", true);
                        initNotificationConfig();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // Clearing the task removes registration and the login screens from the
                        // back stack, so Back from MainActivity does not return to them.
                        finish();
                        onLoading(false);
                    }

                    @Override
                    public void onFailed(int i) {
                        Toast.makeText(LoginActivity.this, "onFailed", Toast.LENGTH_SHORT).show();
                        onLoading(false);

                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Toast.makeText(LoginActivity.this, "onException", Toast.LENGTH_SHORT).show();
                        onLoading(false);
                    }
                });
            }
        });
    }


    private void initNotificationConfig() {
        NIMClient.toggleNotification(true); // 打开通知开关
    }

    /**
     * True shows the dialog with "Loading..." text and false closes it.
     */
    private void onLoading(boolean isLoading) {
        if (isLoading) {
            showLoading("Loading...", false);
        } else {
            endLoading();
        }
    }
}
