/*
 * Decides between auto-login and the login screen, and carries both login paths through to the IM
 * login. One-tap login prefetches the number, gets a token, and posts the access code with the
 * token. Phone-code login posts the number and code. Both answers go through onLoginAnswer: a
 * known user's data is saved under user_data and the IM login runs, and only its success sets
 * is_login and replaces the task with MainActivity. The helpers are static and take any activity,
 * so PhoneCodeActivity shares them.
 */
package com.briritix.wozhua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.custom.util.FriendsAvatarUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.OnePassLoginBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.config.QuickLoginUIConfig;
import com.briritix.wozhua.custom.dialog.UserTermDialog;
import com.briritix.wozhua.request.RetrofitLoginManager;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;

/**
 * Launcher. A saved login (is_login and user_data, written after the IM login succeeded) logs the IM
 * in again and goes on to MainActivity; otherwise this is the login screen: the terms dialog first,
 * then the one-tap login dialog, whose "other login" link opens PhoneCodeActivity, as does a failure
 * to get the number or the token. A saved login whose IM login fails shows the login screen.
 */
public class SelectLoginActivity extends BaseActivity {

    private static final String BUSINESS_ID = "YOUR_BUSINESS_ID";
    /**
     * Created on the first onePass call and reused by later taps.
     */
    private QuickLogin quickLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(this);
        SpUtil spUtil = SpUtil.getInstance(this);
        UserInfoBean.DataBean data = spUtil.getUserInfo();
        // Both the flag and the saved user data are needed; if either is missing, the login screen
        // shows.
        if (spUtil.getBooleanValue("is_login", false) && data != null) {
            imLogin(this, data.getUsername(), data.getToken());
            // No content view is set on this path; onImLoginFailed adds the login screen if the IM
            // login fails.
            return;
        }
        showLoginScreen();
    }

    private void showLoginScreen() {
        setContentView(R.layout.activity_select_login);
        TextView oneLoginTv = findViewById(R.id.oneLoginTv);
        // The button starts one-tap again, for example after a failure or after the one-tap dialog
        // was left.
        oneLoginTv.setOnClickListener(v -> onePass());
        UserTermDialog dialog = new UserTermDialog(this);
        // Back and outside taps cannot dismiss the terms dialog: accepting starts one-tap, and
        // declining closes the launcher.
        dialog.setCancelable(false);
        dialog.setOnSelectListener(isClickYes -> {
            dialog.dismiss();
            if (isClickYes) {
                onePass();
            } else {
                finish();
            }
        });
        dialog.show();
    }

    private void onePass() {
        // The instance and its dialog UI config are set up only once.
        if (quickLogin == null) {
            quickLogin = QuickLogin.getInstance(this, BUSINESS_ID);
            quickLogin.setUnifyUiConfig(QuickLoginUIConfig.getDialogUiConfig(this));
        }
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String token, String mobileNumber) {
                // onePass is called only after the number prefetch succeeds.
                quickLogin.onePass(new QuickLoginTokenListener() {
                    @Override
                    public void onGetTokenSuccess(String token, String accessCode) {
                        showLoading("Loading...", false);
                        // The server gets the access code and the token from this callback.
                        RetrofitLoginManager.getInstance().onePassLogin(accessCode, token, (bean, e) -> {
                            // The one-tap dialog is closed before the answer is handled, whatever
                            // the answer is.
                            quickLogin.quitActivity();
                            onLoginAnswer(SelectLoginActivity.this, bean);
                        });
                    }

                    @Override
                    public void onGetTokenError(String token, String msg) {
                        Toast.makeText(SelectLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // Falls back to SMS-code login with type 2, as a prefetch error does
                        // below.
                        PhoneCodeActivity.start(SelectLoginActivity.this, 2);
                    }
                });
            }

            @Override
            public void onGetMobileNumberError(String token, String msg) {
                Toast.makeText(SelectLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                PhoneCodeActivity.start(SelectLoginActivity.this, 2);
            }
        });
    }

    /**
     * Answer of /login/yidun or /login/phone: a new user registers in LoginActivity with the phone;
     * a known one is saved as LoginActivity saves a new one, and logged in to the IM.
     */
    static void onLoginAnswer(BaseActivity activity, OnePassLoginBean bean) {
        // Ends the loading dialog first, for every answer.
        activity.endLoading();
        // Errors keep the user on the current screen: a null answer shows networkError, and a
        // false status or missing data shows the server's msg, or networkError when msg is empty.
        if (bean == null) {
            Toast.makeText(activity, R.string.networkError, Toast.LENGTH_SHORT).show();
        } else if (!bean.isStatus() || bean.getData() == null) {
            Toast.makeText(activity, TextUtils.isEmpty(bean.getMsg()) ? activity.getString(R.string.networkError) : bean.getMsg(), Toast.LENGTH_SHORT).show();
        } else if (bean.getData().isIs_new()) {
            // A new user goes to LoginActivity with the phone; nothing is saved and no IM login
            // runs here.
            LoginActivity.start(activity, bean.getData().getPhone());
        } else {
            String json = new Gson().toJson(bean.getData());
            // Saved before the IM login, while is_login is set only after it succeeds, so a failed
            // IM login does not auto-login on the next launch.
            SpUtil.getInstance(activity).setStringValue("user_data", json);
            // The same JSON is also handed to FriendsAvatarUtil under the username.
            FriendsAvatarUtil.getInstance(activity).setOneAllUserInfo(bean.getData().getUsername(), json);
            imLogin(activity, bean.getData().getUsername(), bean.getData().getToken());
        }
    }

    private static void imLogin(Activity activity, String account, String token) {
        // Logs in to the IM with the username as the account and the user data's token.
        NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                SpUtil.getInstance(activity).changeBooleanValue("is_login", true);
                NIMClient.toggleNotification(true);
                Intent intent = new Intent(activity, MainActivity.class);
                // NEW_TASK and CLEAR_TASK leave MainActivity as the only activity, so back cannot
                // return to the launcher or PhoneCodeActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onFailed(int code) {
                onImLoginFailed(activity);
            }

            @Override
            public void onException(Throwable throwable) {
                onImLoginFailed(activity);
            }
        });
    }

    /** A saved login that fails leaves the launcher with no content: it becomes the login screen. */
    private static void onImLoginFailed(Activity activity) {
        Toast.makeText(activity, R.string.networkError, Toast.LENGTH_SHORT).show();
        // Only a launcher that has no content view yet builds the login screen; a
        // PhoneCodeActivity caller, or a launcher already showing it, just gets the toast.
        if (activity instanceof SelectLoginActivity && activity.findViewById(R.id.oneLoginTv) == null) {
            ((SelectLoginActivity) activity).showLoginScreen();
        }
    }
}
