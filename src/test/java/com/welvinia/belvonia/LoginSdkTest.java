/*
 * Drives the login SDK through its own screens as a user would. SdkHost builds Unity's activity
 * with a new app id for each test, while the account server is shared by all tests. Each screen
 * opens when the SDK starts GAMainActivity, and SdkHost.screen() takes that intent and creates the
 * activity. Results show up as Unity messages, toasts, alert dialogs or popups, or as requests on
 * the server. requests() counts only requests carrying this test's app id, so traffic from other
 * tests does not change the counts.
 */
package com.welvinia.belvonia;

import static com.yy1758.aibei.zhul.SdkHost.click;
import static com.yy1758.aibei.zhul.SdkHost.field;
import static com.yy1758.aibei.zhul.SdkHost.login;
import static com.yy1758.aibei.zhul.SdkHost.loginScreen;
import static com.yy1758.aibei.zhul.SdkHost.screen;
import static com.yy1758.aibei.zhul.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvonia.center.GALoginCenter;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.GAMainActivity;
import com.belvonia.stub.AccountServer;
import com.yy1758.aibei.zhul.SdkHost;
import com.yy1758.aibei.zhul.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** SDK init, account login, quick register, user centre and log out, driven through the screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginSdkTest {
    private SdkHost host;
    /**
     * The same object in every test, because TestHost.server() starts it only once.
     */
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        server = TestHost.server();
    }

    /**
     * If "login" was received three times and two of those requests carry another test's app id,
     * the count is 1.
     */
    private int requests(String name) {
        int n = 0;
        for (Map<String, String> r : server.received(name)) {
            if (host.appId.equals(r.get("_appid"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void initReportsToUnityAndTheServer() {
        // Init began inside SdkHost's constructor. The test waits up to ten seconds for exactly
        // one init request under this app id.
        assertEquals("_BelvoniaAPI.OnInit()", TestHost.unityMessage("_BelvoniaAPI.OnInit"));
        TestHost.waitFor("start-up report", () -> requests("init") == 1);
    }

    @Test
    public void initWithoutThePhoneStateRightStillReports() throws Exception {
        // The phone-state permission is denied before a second SdkHost is built. The first host's
        // report carries a different app id, so it is not counted.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        host = new SdkHost();
        TestHost.waitFor("start-up report", () -> requests("init") == 1);
    }

    @Test
    public void accountLoginIsRememberedAndOffered() throws Exception {
        String account = host.account("secret1", null);
        GAMainActivity screen = login(account, "secret1");
        String onLogin = TestHost.unityMessage("_BelvoniaAPI.OnLogin");
        assertTrue(onLogin, onLogin.contains("userName='" + account + "'"));
        GALoginCenter center = GALoginCenter.getInstance();
        // Both values must be non-empty and must appear in the OnLogin text.
        assertFalse(center.getUid().isEmpty() || center.getToken().isEmpty());
        assertTrue(onLogin.contains("userId='" + center.getUid() + "', token='" + center.getToken() + "'"));
        // A successful login finishes the login screen.
        assertTrue(screen.isFinishing());

        // Reopening the login screen prefills the last account.
        GAMainActivity again = loginScreen();
        assertEquals(account, field(again, "userView").getText().toString());
        // The dropdown button is the third child of the userView row.
        ImageButton dropdown = (ImageButton) ((LinearLayout) view(again, "userView")).getChildAt(2);
        dropdown.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Exactly one remembered account is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(account, ((TextView) view(list.getAdapter().getView(0, null, list), "ga_user_list_text")).getText().toString());

        // a touch on the list's button keeps it open, also when the window lies 50 pixels below the screen's top
        int[] at = new int[2];
        dropdown.getLocationOnScreen(at);
        // For a button at (x, y) on screen the event lands at (x + 1, y + 1 - 50).
        MotionEvent onButton = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0);
        onButton.offsetLocation(0, -50);
        again.dispatchTouchEvent(onButton);
        assertTrue(popup.isShowing());

        // a touch outside closes the list, so the next tap opens it again
        again.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 400, 0));
        assertFalse(popup.isShowing());
        dropdown.performClick();
        PopupWindow reopened = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The next tap builds a new PopupWindow instead of reusing the closed one.
        assertTrue(reopened != popup && reopened.isShowing());
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        login(host.account("secret1", null), "secret2");
        // The server answers asynchronously, so the test waits for the dialog before reading its
        // message.
        TestHost.waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("用户名或者密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptyAccountIsRefusedWithoutARequest() {
        login("", "secret1");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // An empty name is refused before any login request is sent.
        assertEquals(0, requests("login"));
    }

    @Test
    public void quickRegisterReportsKeepsAPictureAndLogsIn() {
        GAMainActivity screen = loginScreen();
        click(screen, "otherBtn");
        // The same activity switches to quick registration, so the title is waited for on it.
        SdkHost.waitForTitle(screen, "快速注册");
        String account = field(screen, "userView").getText().toString();
        // The generated account is 13 digits and the password is 6 digits.
        assertTrue(account.matches("\\d{13}"));
        assertTrue(field(screen, "pwdView").getText().toString().matches("\\d{6}"));

        click(screen, "greenBtn");
        // Registration sends OnRegister with the account, then logs that account in.
        assertEquals("_BelvoniaAPI.OnRegister(" + account + ")", TestHost.unityMessage("_BelvoniaAPI.OnRegister"));
        assertTrue(TestHost.unityMessage("_BelvoniaAPI.OnLogin").contains("userName='" + account + "'"));
        File[] pictures = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one non-empty PNG is written to the app's pictures folder.
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".png") && pictures[0].length() > 0);
    }

    @Test
    public void registerRefusesShortAndExistingAccounts() throws Exception {
        GAMainActivity screen = loginScreen();
        click(screen, "otherBtn");
        SdkHost.waitForTitle(screen, "快速注册");
        field(screen, "userView").setText("abcde");
        click(screen, "greenBtn");
        // Five characters are refused on the device, and no register request is made.
        assertEquals("输入账号不能少于6个字符", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("register"));

        field(screen, "userView").setText(host.account("secret1", null));
        click(screen, "greenBtn");
        // An existing name does reach the server, and its refusal comes back later as a toast.
        TestHost.waitFor("toast", () -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userCenterShowsTheAccountAndLogsOut() throws Exception {
        String account = host.account("secret1", null);
        login(account, "secret1");
        TestHost.unityMessage("_BelvoniaAPI.OnLogin");

        GAMainActivityAPI.Instance().UserCenter();
        GAMainActivity centre = screen();
        SdkHost.waitForTitle(centre, "用户中心");
        // The centre shows the logged-in account in the field tagged editText.
        assertEquals(account, ((TextView) centre.getWindow().getDecorView().findViewWithTag("editText")).getText().toString());
        LinearLayout buttons = view(centre, "layout");
        // Exactly three buttons, in this order.
        assertEquals(3, buttons.getChildCount());
        assertEquals("绑定手机", ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals("重置密码", ((Button) buttons.getChildAt(1)).getText().toString());
        assertEquals("注销", ((Button) buttons.getChildAt(2)).getText().toString());

        buttons.getChildAt(2).performClick();
        assertEquals("_BelvoniaAPI.OnLogout(LogoutResult{status='0', code=0, message='true', type=1})", TestHost.unityMessage("_BelvoniaAPI.OnLogout"));
        // After logging out, the stored account is null and the centre finishes.
        assertNull(GALoginSdkUtil.getInstance().getLoginAccoutInfo().getAccount());
        assertTrue(centre.isFinishing());
    }
}
