/*
 * Walks the SDK's phone flows through GAMainActivity screens: SMS-code login with a stored
 * session, forgotten password, binding a phone from the user centre, and changing the password.
 * Each test gets a fresh SdkHost and the AccountServer from TestHost. It types into fields found
 * by name, clicks, and waits for titles, toasts or alerts. SMS codes are read back with codeFor,
 * and received() lists the requests the server saw. host.account creates an account with a
 * password and an optional bound phone. loggedIn and userCentre chain to reach the bind and
 * change-password screens.
 */
package com.belvonia.gasdk.fragment;

import static com.yy1758.aibei.zhul.SdkHost.click;
import static com.yy1758.aibei.zhul.SdkHost.field;
import static com.yy1758.aibei.zhul.SdkHost.login;
import static com.yy1758.aibei.zhul.SdkHost.loginScreen;
import static com.yy1758.aibei.zhul.SdkHost.screen;
import static com.yy1758.aibei.zhul.SdkHost.view;
import static com.yy1758.aibei.zhul.SdkHost.waitForTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvonia.gasdk.util.MD5Util;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.GAMainActivity;
import com.belvonia.stub.AccountServer;
import com.welvinia.belvonia.GAMainActivityAPI;
import com.yy1758.aibei.zhul.SdkHost;
import com.yy1758.aibei.zhul.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Phone login, forgotten password, bind phone and change password, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {
    private SdkHost host;
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        server = TestHost.server();
    }

    private static String newNumber() {
        // 139 followed by the low eight decimal digits of nanoTime, zero-padded, e.g. 12345678901
        // gives 13945678901, so each call yields a fresh 11-digit number.
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** The button a screen appended to an input row (the code, dropdown or forgotten password button). */
    private static Button rowButton(GAMainActivity screen, String row) {
        // The row's tagged layout holds the input with the appended button last, so the last child
        // is taken.
        LinearLayout layout = (LinearLayout) view(screen, row).findViewWithTag("layout");
        return (Button) layout.getChildAt(layout.getChildCount() - 1);
    }

    private static AlertDialog alert() {
        // Alerts come after an asynchronous reply, so this polls before returning the latest one.
        TestHost.waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private GAMainActivity phoneScreen() {
        GAMainActivity screen = loginScreen();
        click(screen, "phone_login");
        waitForTitle(screen, "手机登录");
        return screen;
    }

    private GAMainActivity loggedIn(String account, String password) {
        GAMainActivity screen = login(account, password);
        // Waits for the login message so the next steps act as a logged-in user.
        TestHost.unityMessage("_BelvoniaAPI.OnLogin");
        return screen;
    }

    private GAMainActivity userCentre() {
        // Asks for the user centre through the API singleton; the screen is only used once its
        // title appears.
        GAMainActivityAPI.Instance().UserCenter();
        GAMainActivity centre = screen();
        waitForTitle(centre, "用户中心");
        return centre;
    }

    @Test
    public void newNumberLogsInWithTheSmsCodeThenWithItsSession() {
        String number = newNumber();
        GAMainActivity screen = phoneScreen();
        field(screen, "phoneView").setText(number);
        // The first confirm with an 11-digit number requests a code and reveals the row's button.
        click(screen, "confirm");
        assertTrue(rowButton(screen, "phoneView").isShown());
        TestHost.waitFor("SMS", () -> server.codeFor(number) != null);

        // The code goes into the same phoneView field, which the screen reuses for the code step.
        field(screen, "phoneView").setText(server.codeFor(number));
        click(screen, "confirm");
        TestHost.unityMessage("_BelvoniaAPI.OnLogin");
        // After login, a session is stored under the phone number.
        String session = GALoginSdkUtil.getInstance().getAccountInfo().getPhones().get(number);
        assertFalse(session == null || session.isEmpty());
        assertEquals(number, GALoginSdkUtil.getInstance().getAccountInfo().loadLastLoginPhone());

        ShadowLog.clear();
        GAMainActivity again = phoneScreen();
        // The last login phone is prefilled, so confirming alone logs in again.
        assertEquals(number, field(again, "phoneView").getText().toString());
        click(again, "confirm");
        TestHost.unityMessage("_BelvoniaAPI.OnLogin");
        // One Code request for this number across both logins shows that the second login used the
        // stored session rather than a new SMS.
        assertEquals(1, server.received("Code").stream().filter(r -> number.equals(r.get("to"))).count());
    }

    @Test
    public void shortNumberAndWrongCodeAreRefused() {
        GAMainActivity screen = phoneScreen();
        // Ten digits fail the length check with a toast, before any request.
        field(screen, "phoneView").setText("1390000000");
        click(screen, "confirm");
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

        String number = newNumber();
        field(screen, "phoneView").setText(number);
        click(screen, "confirm");
        TestHost.waitFor("SMS", () -> server.codeFor(number) != null);
        // Takes whichever of the two codes differs from the real one, so the typed code is always
        // wrong.
        field(screen, "phoneView").setText(server.codeFor(number).equals("0000") ? "1111" : "0000");
        click(screen, "confirm");
        assertEquals("输入验证码错误", shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentToTheBoundPhone() throws Exception {
        String phone = newNumber();
        String account = host.account("oldpass", phone);
        GAMainActivity screen = loginScreen();
        // The button appended to the password row opens the phone verification screen.
        rowButton(screen, "pwdView").performClick();
        waitForTitle(screen, "手机验证");
        Button confirm = view(screen, "confirm");
        // Confirm stays disabled until a code has been requested, which the wait below relies on.
        assertFalse(confirm.isEnabled());

        field(screen, "userView").setText(account);
        field(screen, "pwdView").setText("newpass");
        rowButton(screen, "codeView").performClick();
        TestHost.waitFor("code sent", () -> confirm.isEnabled() && server.codeFor(phone) != null);
        field(screen, "codeView").setText(server.codeFor(phone));
        click(screen, "confirm");

        assertTrue(TestHost.unityMessage("_BelvoniaAPI.OnLogin").contains("userName='" + account + "'"));
        // The last login request carries the MD5 of the new password, so the reset password is the
        // one that logs in.
        assertEquals(MD5Util.md5("newpass"), server.received("login").get(server.received("login").size() - 1).get("passwd"));
    }

    @Test
    public void forgottenPasswordWithoutAPhoneIsRefused() throws Exception {
        GAMainActivity screen = loginScreen();
        rowButton(screen, "pwdView").performClick();
        waitForTitle(screen, "手机验证");
        // The account has no bound phone, so the code request is refused with an alert instead of
        // an SMS.
        field(screen, "userView").setText(host.account("oldpass", null));
        field(screen, "pwdView").setText("newpass");
        rowButton(screen, "codeView").performClick();
        AlertDialog alert = alert();
        assertEquals("获取验证失败", shadowOf(alert).getTitle().toString());
        assertEquals("账号未绑定手机，请联系客服", shadowOf(alert).getMessage().toString());
    }

    private GAMainActivity bindScreen() throws Exception {
        loggedIn(host.account("secret1", null), "secret1");
        // The first button in the centre's layout opens phone binding for the logged-in account.
        GAMainActivity centre = userCentre();
        ((LinearLayout) view(centre, "layout")).getChildAt(0).performClick();
        waitForTitle(centre, "手机验证");
        return centre;
    }

    @Test
    public void phoneIsBoundFromTheUserCentre() throws Exception {
        String phone = newNumber();
        GAMainActivity screen = bindScreen();
        field(screen, "phoneView").setText(phone);
        rowButton(screen, "codeView").performClick();
        TestHost.waitFor("SMS", () -> server.codeFor(phone) != null);
        field(screen, "codeView").setText(server.codeFor(phone));
        click(screen, "confirm");

        TestHost.waitFor("bound", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        waitForTitle(screen, "用户中心");
        LinearLayout buttons = view(screen, "layout");
        // After binding, the centre holds two buttons, and the first is the one whose text the
        // next line checks.
        assertEquals(2, buttons.getChildCount());
        assertEquals("重置密码", ((Button) buttons.getChildAt(0)).getText().toString());
    }

    @Test
    public void wrongBindCodeShowsTheServersError() throws Exception {
        GAMainActivity screen = bindScreen();
        field(screen, "phoneView").setText(newNumber());
        // A code is typed without one being requested, so the server's error text reaches a toast.
        field(screen, "codeView").setText("0000");
        click(screen, "confirm");
        TestHost.waitFor("error", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    private GAMainActivity changeScreen(String account, String old, String next, String repeat) {
        loggedIn(account, "secret1");
        // Logs in with secret1, so the account must have that password; the second button in the
        // centre's layout then opens the change-password screen.
        GAMainActivity centre = userCentre();
        ((LinearLayout) view(centre, "layout")).getChildAt(1).performClick();
        waitForTitle(centre, "修改密码");
        field(centre, "pwdView").setText(old);
        field(centre, "newpwdView").setText(next);
        field(centre, "confirmpwdView").setText(repeat);
        click(centre, "confirm");
        return centre;
    }

    @Test
    public void passwordIsChangedAndTheOldOneNoLongerLogsIn() throws Exception {
        String account = host.account("secret1", null);
        GAMainActivity centre = changeScreen(account, "secret1", "secret9", "secret9");
        TestHost.waitFor("changed", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        waitForTitle(centre, "用户中心");

        // Clears earlier alerts so alert() waits for the one from this login.
        ShadowAlertDialog.reset();
        login(account, "secret1");
        assertEquals("用户名或者密码错误", shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void sameOrWrongOldPasswordIsRefused() throws Exception {
        String account = host.account("secret1", null);
        // Identical old and new passwords are refused with an immediate toast, so no wait is
        // needed.
        changeScreen(account, "secret1", "secret1", "secret1");
        assertEquals("新旧密码一致", ShadowToast.getTextOfLatestToast());

        // A wrong old password gets past that check, and the server's refusal comes back as an
        // alert.
        changeScreen(account, "wrong12", "secret9", "secret9");
        AlertDialog alert = alert();
        assertEquals("修改失败", shadowOf(alert).getTitle().toString());
        assertEquals("原密码错误", shadowOf(alert).getMessage().toString());
    }
}
