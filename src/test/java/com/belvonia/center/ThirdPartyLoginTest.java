/*
 * Tests the login screen's WeChat and QQ buttons as built through SdkHost. setUp creates a fresh
 * SdkHost and initialises both logins with test ids. Each test then installs the apps' packages
 * into Robolectric's package manager or leaves them out, which decides whether the buttons are
 * visible. WeChat login is followed from the authorisation intent through WXEntryActivity to the
 * server's code exchange. QQ login is driven by feeding results back to the login screen through
 * its shadow. Outcomes are checked through the message sent to the game, the server's received
 * requests and the stored login type.
 */
package com.belvonia.center;

import static com.yy1758.aibei.zhul.SdkHost.loginScreen;
import static com.yy1758.aibei.zhul.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.bridanix.domain.GALoginAccoutInfo;
import com.belvonia.loginsdk.GALoginSdk;
import com.belvonia.loginsdk.GALoginSdkUtil;
import com.belvonia.loginsdk.GAMainActivity;
import com.yy1758.aibei.zhul.SdkHost;
import com.yy1758.aibei.zhul.TestHost;
import com.yy1758.aibei.zhul.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** WeChat and QQ login, with their apps' stand-ins installed on the device or not. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    @Before
    public void setUp() throws Exception {
        // Only constructed; the instance is not kept.
        new SdkHost();
        GALoginSdk.getInstance().WX_Init("wx5a1b", "wxsecret");
        GALoginSdk.getInstance().QQ_Init("1105000");
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "8.9.3";
        // Registers the package so PackageManager lookups for it succeed; without this call
        // neither app counts as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void weChatLoginExchangesTheCodeAtTheServer() throws Exception {
        install("com.tencent.mm");
        GAMainActivity screen = loginScreen();
        View button = view(screen, "weixin_login");
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        // The click starts an activity addressed to the com.tencent.mm package, whose scope extra
        // must ask for user info.
        Intent auth = TestHost.startedActivity("WeChat", i -> "com.tencent.mm".equals(i.getPackage()));
        assertEquals("snsapi_userinfo", auth.getStringExtra("wx_auth_scope"));
        // The reply arrives as a started WXEntryActivity intent; setup runs that activity so it
        // handles the auth code.
        Intent answer = TestHost.startedActivity(WXEntryActivity.class);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();

        String onLogin = TestHost.unityMessage("_BelvoniaAPI.OnLogin");
        List<Map<String, String>> exchanged = TestHost.server().received("wxlogin");
        // The code in the last wxlogin request equals the reply's code, which shows the code is
        // exchanged at the server.
        assertEquals(answer.getStringExtra("wx_auth_code"), exchanged.get(exchanged.size() - 1).get("code"));
        // Passing onLogin as the message prints the whole login message if the check fails.
        assertTrue(onLogin, onLogin.contains("userId='" + WeChatCenter.getInstance().getUid() + "'"));
        assertFalse(WeChatCenter.getInstance().getUid().isEmpty());
        assertEquals(GALoginAccoutInfo.WechatLogin, GALoginSdkUtil.getInstance().getLoginAccoutInfo().getLoginType());
    }

    @Test
    public void withoutTheAppsTheirButtonsAreGone() {
        GAMainActivity screen = loginScreen();
        assertEquals(View.GONE, view(screen, "weixin_login").getVisibility());
        assertEquals(View.GONE, view(screen, "qq_login").getVisibility());
    }

    private static ShadowActivity qqStarted(GAMainActivity screen) {
        view(screen, "qq_login").performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The QQ login is started for result with request code 11101, which is the code
        // receiveResult answers to.
        assertEquals(11101, started.requestCode);
        assertEquals("com.tencent.mobileqq", started.intent.getPackage());
        return shadow;
    }

    @Test
    public void qqLoginCompletesWithOpenIdAndToken() {
        install("com.tencent.mobileqq");
        GAMainActivity screen = loginScreen();
        assertEquals(View.VISIBLE, view(screen, "qq_login").getVisibility());
        Intent started = new Intent("com.tencent.tauth.action.LOGIN").setPackage("com.tencent.mobileqq");
        // Feeds back an OK result carrying openid and token, which must reappear as userId and
        // token in the login message.
        qqStarted(screen).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("openid", "OPENID42").putExtra("access_token", "TOKEN42"));

        String onLogin = TestHost.unityMessage("_BelvoniaAPI.OnLogin");
        assertTrue(onLogin, onLogin.contains("userId='OPENID42', token='TOKEN42'"));
        assertEquals(GALoginAccoutInfo.QQLogin, GALoginSdkUtil.getInstance().getLoginAccoutInfo().getLoginType());
    }

    @Test
    public void qqCancelLeavesTheScreenAndAnErrorIsShown() {
        install("com.tencent.mobileqq");
        GAMainActivity screen = loginScreen();
        Intent started = new Intent("com.tencent.tauth.action.LOGIN").setPackage("com.tencent.mobileqq");
        qqStarted(screen).receiveResult(started, Activity.RESULT_CANCELED, null);
        // An always-true wait only lets queued main-thread work run before the checks.
        TestHost.waitFor("idle", () -> true);
        assertFalse(screen.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A RESULT_FIRST_USER result shows its error_detail text in an alert. Neither this nor the
        // cancel sends a login message.
        qqStarted(screen).receiveResult(started, Activity.RESULT_FIRST_USER, new Intent().putExtra("error_detail", "授权失败"));
        TestHost.waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("授权失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(TestHost.unity().stream().anyMatch(m -> m.startsWith("_BelvoniaAPI.OnLogin")));
    }
}
