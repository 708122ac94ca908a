/*
 * Drives the sign-in flows end to end under Robolectric against the test server from AppTestBase:
 * the consent dialog and its agreement pages, one-tap login, phone and SMS code login,
 * registration, a refused saved login and being pushed out by another device. Robolectric only
 * records activity starts, so each test pops the recorded Intent and builds the next screen from
 * it by hand to walk a flow across screens. The helpers chain: launcher() gives the consent
 * dialog, oneTapPage() accepts it with a device number set, and phoneScreen() goes on from there
 * to the code screen. A system property supplies the number that the one-tap page treats as this
 * device's, and noSim() clears it after every test.
 */
package com.briritix.wozhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.briritix.wozhua.activity.LoginActivity;
import com.briritix.wozhua.activity.MainActivity;
import com.briritix.wozhua.activity.PhoneCodeActivity;
import com.briritix.wozhua.activity.SelectLoginActivity;
import com.briritix.wozhua.activity.WebViewActivity;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.MyWebViewClient;
import com.briritix.wozhua.custom.dialog.UserTermDialog;
import com.briritix.wozhua.util.SpUtil;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nis.quicklogin.helper.AuthPageDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Sign-in: consent, agreement pages, one-tap login, phone + SMS code login, registration, kick-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    /**
     * System property read as this device's number; when it is unset, the one-tap step fails with
     * the "无法获取本机号码" toast.
     */
    private static final String SIM = "wozhua.quicklogin.phone";

    /**
     * Runs after each test so a number set by one test never leaks into the next; oneTapPageChecks
     * needs it unset at the start.
     */
    @After
    public void noSim() {
        System.clearProperty(SIM);
    }

    /** The launcher with no saved login: the consent dialog is up. */
    private static SelectLoginActivity launcher() {
        // setup() runs the lifecycle through resume, and idle() lets queued work show the consent
        // dialog before the launcher is returned.
        SelectLoginActivity launcher = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        idle();
        return launcher;
    }

    /** Launcher, accept the terms: the one-tap page for this device's number. */
    private static AuthPageDialog oneTapPage(SelectLoginActivity launcher, String phone) {
        // The property has to be set before the confirm click, because accepting the terms is what
        // starts the one-tap step that reads it.
        System.setProperty(SIM, phone);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        idle();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof AuthPageDialog && page.isShowing());
        return (AuthPageDialog) page;
    }

    /**
     * Returns root and all its descendants in depth-first pre-order, root first; a non-ViewGroup
     * gives a list of just itself.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>(Collections.singletonList(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    /**
     * Gives the first view of the type in that pre-order, or null if there is none; the one-tap
     * page's button and checkbox are reached this way rather than by id.
     */
    private static <T extends View> T find(Dialog dialog, Class<T> type) {
        for (View v : views(dialog.getWindow().getDecorView())) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    private static Intent next(Activity activity) {
        // Login results arrive from the server after the click, so this waits until a start is
        // recorded; peek does not consume it, and the next line both returns and removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** An account on the server, not saved on this device. */
    private static String account(String phone, String nick) {
        // savedLogin creates the account and stores it locally; clearing the preferences leaves
        // only the server copy, so the launcher shows the consent dialog instead of skipping
        // login.
        String username = savedLogin(phone, nick).getUsername();
        SpUtil.getInstance(app()).clearSp();
        return username;
    }

    @Test
    public void consentLinksOpenPagesAndDeclineLeaves() {
        SelectLoginActivity launcher = launcher();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserTermDialog && dialog.isShowing());
        dialog.findViewById(R.id.userTermTv).performClick();
        // Each link click records its start at once, so no wait is needed; each
        // getNextStartedActivity removes the start it returns, so the second call sees only the
        // privacy page.
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://terms.example/document/agreement", page.getStringExtra("url"));
        assertEquals("用户协议", page.getStringExtra("title"));
        dialog.findViewById(R.id.yinsiTv).performClick();
        page = shadowOf(launcher).getNextStartedActivity();
        assertEquals("http://terms.example/document/privacy", page.getStringExtra("url"));
        assertEquals("隐私政策", page.getStringExtra("title"));
        // Opening either page leaves the dialog showing, so the user can still accept or decline.
        assertTrue(dialog.isShowing());

        // Declining closes the dialog and finishes the launcher without starting any screen.
        dialog.findViewById(R.id.cancelTv).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void webPageShowsTitleAndLoadsUrl() {
        Intent intent = new Intent(app(), WebViewActivity.class)
                .putExtra("url", "http://terms.example/document/privacy").putExtra("title", "隐私政策");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.titleTv)).getText().toString());
        WebView webView = web.findViewById(R.id.webView);
        assertEquals("http://terms.example/document/privacy", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof MyWebViewClient);
        // Stands in for a finished page load; MyWebViewClient's callbacks are what hide the
        // progress bar.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        assertEquals(View.GONE, web.findViewById(R.id.progressBar).getVisibility());
        web.findViewById(R.id.backImg).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void oneTapKnownUserOpensMain() {
        // Two accounts are run in one test to check that a later login in the same process also
        // succeeds.
        for (String phone : new String[]{"13710000001", "13710000002"}) {
            // For "13710000001", substring(9) is "01", so the nickname becomes "一键01".
            String username = account(phone, "一键" + phone.substring(9));
            SelectLoginActivity launcher = launcher();
            AuthPageDialog page = oneTapPage(launcher, phone);
            // substring(7) keeps the last four digits: "13710000001" shows as "137****0001".
            String masked = "137****" + phone.substring(7);
            assertTrue(views(page.getWindow().getDecorView()).stream().anyMatch(
                    v -> v instanceof TextView && masked.equals(((TextView) v).getText().toString())));
            Button login = find(page, Button.class);
            assertEquals("一键登录", login.getText().toString());
            login.performClick();
            Intent main = next(launcher);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertFalse(page.isShowing());
            assertTrue(launcher.isFinishing());
            assertEquals(username, NimUIKit.getAccount());
            SpUtil sp = SpUtil.getInstance(app());
            assertTrue(sp.getBooleanValue("is_login", false));
            assertEquals(username, sp.getUserInfo().getUsername());
        }
    }

    @Test
    public void oneTapNewUserGoesToRegistration() {
        SelectLoginActivity launcher = launcher();
        // This number has no account on the server, so the login click routes to registration
        // instead of the main screen.
        find(oneTapPage(launcher, "13710000011"), Button.class).performClick();
        Intent register = next(launcher);
        assertEquals(LoginActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13710000011", register.getStringExtra("phone"));
        assertFalse(launcher.isFinishing());
        // The one-tap login alone does not create an account; that happens only when registration
        // finishes.
        assertNull(server.account("13710000011"));
    }

    @Test
    public void oneTapPageChecks() {
        // no number on this device: the SDK's error is shown, no page, the phone + code screen opens
        SelectLoginActivity launcher = launcher();
        // SIM is unset here, so the confirm click fails to get a number and falls back to the
        // phone and code screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        idle();
        assertEquals("无法获取本机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AuthPageDialog);
        assertEquals(PhoneCodeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // privacy box unticked: the app's toast, no login; "other login" opens the phone + code screen
        System.setProperty(SIM, "13710000021");
        // The launcher's own one-tap link reopens the one-tap page now that a number is set.
        launcher.findViewById(R.id.oneLoginTv).performClick();
        idle();
        Dialog page = ShadowDialog.getLatestDialog();
        CheckBox box = find(page, CheckBox.class);
        // The privacy box starts ticked; the click below unticks it so the login button is
        // refused.
        assertTrue(box.isChecked());
        box.performClick();
        find(page, Button.class).performClick();
        idle();
        assertEquals("请先勾选同意后在进行登录", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isShowing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        page.findViewById(R.id.otherLoginTv).performClick();
        Intent other = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PhoneCodeActivity.class.getName(), other.getComponent().getClassName());
        // The "other login" link passes type 2 to the code screen.
        assertEquals(2, other.getIntExtra("type", 0));
    }

    private static PhoneCodeActivity phoneScreen() {
        SelectLoginActivity launcher = launcher();
        // Any number works here, because only the page's "other login" link is used, never its
        // login button.
        oneTapPage(launcher, "13710000099").findViewById(R.id.otherLoginTv).performClick();
        // The recorded Intent is popped and built by hand, as Robolectric does not launch it.
        return Robolectric.buildActivity(PhoneCodeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static void sendCode(PhoneCodeActivity screen, String phone) {
        ((EditText) screen.findViewById(R.id.phoneEdt)).setText(phone);
        // Without the reset, a "验证码已发送" toast left over from an earlier send would end the wait at
        // once.
        ShadowToast.reset();
        screen.findViewById(R.id.sendCodeTv).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneAndCodeLoginOpensMain() {
        for (String phone : new String[]{"13710000031", "13710000032"}) {
            String username = account(phone, "短信" + phone.substring(9));
            PhoneCodeActivity screen = phoneScreen();
            sendCode(screen, phone);
            ((EditText) screen.findViewById(R.id.codeEdt)).setText(server.codeFor(phone));
            screen.findViewById(R.id.loginTv).performClick();
            Intent main = next(screen);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(username, NimUIKit.getAccount());
            // A code is used up by a successful login.
            assertNull(server.codeFor(phone));
            assertTrue(SpUtil.getInstance(app()).getBooleanValue("is_login", false));
        }
    }

    @Test
    public void phoneCodeChecks() {
        PhoneCodeActivity screen = phoneScreen();
        // Both buttons check for a phone number before doing anything else.
        screen.findViewById(R.id.sendCodeTv).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.loginTv).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        sendCode(screen, "13710000041");
        screen.findViewById(R.id.loginTv).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        String code = server.codeFor("13710000041");
        ((EditText) screen.findViewById(R.id.codeEdt)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.loginTv).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A failed attempt leaves the issued code in place, so the user can still retry with it.
        assertEquals(code, server.codeFor("13710000041"));
    }

    @Test
    public void registrationSavesAccountOpensMainAndNextStartSkipsLogin() {
        String phone = "13710000051";
        PhoneCodeActivity screen = phoneScreen();
        sendCode(screen, phone);
        ((EditText) screen.findViewById(R.id.codeEdt)).setText(server.codeFor(phone));
        screen.findViewById(R.id.loginTv).performClick();
        Intent intent = next(screen);
        // The number is new, so the code login routes to registration with the phone number as an
        // extra.
        assertEquals(phone, intent.getStringExtra("phone"));

        LoginActivity register = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.inputNickEdt)).setText(" 小橘 ");
        // The gender buttons only become visible after this expand click.
        register.findViewById(R.id.expandImg).performClick();
        assertTrue(register.findViewById(R.id.glButton).isShown());
        register.findViewById(R.id.glButton).performClick();
        register.findViewById(R.id.finishTv).performClick();
        Intent main = next(register);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(register.isFinishing());
        // The main screen clears the task, so back does not return to the sign-in screens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        Map<String, Object> account = server.account(phone);
        assertEquals("小橘", account.get("nickname"));
        assertEquals("2", account.get("gender"));
        String avatar = (String) account.get("avatar");
        // The avatar is picked from tx_1.png to tx_6.png; the regex message prints the actual name
        // if it does not match.
        assertTrue(avatar, avatar.matches("tx_[1-6]\\.png"));
        SpUtil sp = SpUtil.getInstance(app());
        assertEquals(account.get("username"), sp.getUserInfo().getUsername());
        // The avatar file is stored in the app's files directory and its full path is kept under
        // avatar_path.
        assertEquals(app().getFilesDir() + "/" + avatar, sp.getStringValue("avatar_path", null));
        assertTrue(new java.io.File(app().getFilesDir(), avatar).isFile());
        assertEquals(account.get("username"), NimUIKit.getAccount());

        // A fresh launcher sees the saved login and goes straight to the main screen, with no
        // consent dialog.
        SelectLoginActivity next = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        idle();
        assertTrue(next.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedLoginRefusedShowsLoginScreen() {
        UserInfoBean.DataBean data = savedLogin("13710000081", "小灰");
        // An empty token is written back into the saved user data so that the server refuses it
        // when the launcher tries the saved login.
        data.setToken("");
        SpUtil.getInstance(app()).setStringValue("user_data", new Gson().toJson(data));
        SelectLoginActivity launcher = launcher();
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        // After the refusal the launcher stays open, shows its login links and asks for consent
        // again.
        assertFalse(launcher.isFinishing());
        assertTrue(launcher.findViewById(R.id.oneLoginTv).isShown());
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserTermDialog);
    }

    @Test
    public void registrationChecks() {
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("phone", "13710000061");
        LoginActivity register = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.inputNickEdt)).setText("   ");
        register.findViewById(R.id.expandImg).performClick();
        register.findViewById(R.id.blButton).performClick();
        register.findViewById(R.id.finishTv).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        // A fresh activity is used so the gender chosen above does not carry over into the gender
        // check.
        register = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.inputNickEdt)).setText("小黑");
        register.findViewById(R.id.finishTv).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        // Gives any late work time to run, so the asserts below show that nothing was started and
        // no account was created.
        settle();
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(server.account("13710000061"));
    }

    @Test
    public void kickOutClearsLoginAndReturnsToLoginScreen() {
        String username = savedLogin("13710000071", "大黄").getUsername();
        String token = SpUtil.getInstance(app()).getUserInfo().getToken();
        SelectLoginActivity launcher = launcher();
        // The launcher found the saved login and recorded a start of the main screen; that Intent
        // is built here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        settle();

        // the same account logs in on another device
        NIMClient.getService(AuthService.class).login(new LoginInfo(username, token));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您已被其他设备挤出，请重新登录", shadowOf(dialog).getMessage().toString());
        // Local login state is already cleared while the dialog is still showing, before the user
        // confirms.
        assertFalse(SpUtil.getInstance(app()).getBooleanValue("is_login", false));
        assertNull(SpUtil.getInstance(app()).getUserInfo());
        // Only the confirm button finishes the main screen and returns to the launcher.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectLoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(SelectLoginActivity.class, login).setup();
        idle();
        // The saved login is gone, so the returned launcher shows the consent dialog again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserTermDialog);
    }
}
