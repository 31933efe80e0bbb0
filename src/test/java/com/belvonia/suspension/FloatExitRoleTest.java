/*
 * Drives the floating icon, the exit dialog and the role reports under Robolectric. SdkHost
 * supplies a Unity activity that has already been passed to setContext with a new app id.
 * Robolectric only records service start and stop requests, so host() plays Android's part by
 * turning them into destroying or building FxService. That is why every lifecycle call in these
 * tests is followed by host() before windows are inspected. icon() looks for the icon by resource
 * id among all views the shadow window manager holds. Server reports are matched by this test's
 * app id, and sign() recomputes the signature each report must carry.
 */
package com.belvonia.suspension;

import static com.yy1758.aibei.zhul.SdkHost.screen;
import static com.yy1758.aibei.zhul.SdkHost.waitForTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvonia.center.GALoginCenter;
import com.belvonia.gasdk.util.MD5Util;
import com.belvonia.loginsdk.GAExit;
import com.belvonia.loginsdk.GALoginSdk;
import com.belvonia.loginsdk.GAMainActivity;
import com.welvinia.belvonia.GAMainActivityAPI;
import com.yy1758.aibei.zhul.SdkHost;
import com.yy1758.aibei.zhul.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The float button, the exit dialog and the role reports. */
@RunWith(RobolectricTestRunner.class)
public class FloatExitRoleTest {
    /**
     * Rebuilt for every test. Its constructor resets the SDK's static singletons and calls
     * setContext with a fresh appId, so no login or icon state carries over between tests.
     */
    private SdkHost host;
    /**
     * Controller of the FxService that host() built, or null when none is running. host() destroys
     * it when a stop request is queued.
     */
    private ServiceController<FxService> service;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        // Reports the draw-over-other-apps permission as granted to the code under test in every
        // test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void logIn() throws Exception {
        // Registers an account with password secret1 and no phone, then logs in through the
        // screens. It waits for OnLogin so the SDK holds the account before a test resumes.
        SdkHost.login(host.account("secret1", null), "secret1");
        TestHost.unityMessage("_BelvoniaAPI.OnLogin");
    }

    /** Android's part: the service asked to stop is destroyed, the one asked for is created. */
    private void host() {
        // The condition is already true, so this only runs the main looper until idle. Start and
        // stop requests posted by the SDK are therefore issued before the queues are read.
        TestHost.waitFor("idle", () -> true);
        // The stop request is taken from the queue even when there is no controller. Destroying
        // runs before the start check, so a pause followed by a resume ends with a freshly created
        // instance.
        if (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A start request that arrives while an instance exists is consumed without building a
        // second service.
        if (start != null && FxService.getInstance() == null) {
            // create() runs the service's onCreate only. No onStartCommand call is made here.
            service = Robolectric.buildService(FxService.class, start).create();
        }
    }

    private static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Copies the shadow's list, so callers walk a snapshot even if windows are added or
        // removed meanwhile.
        return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    private static View icon() {
        for (View v : windows()) {
            // The id is resolved by name at run time against each window's own package. The first
            // match wins, and null means no window holds the icon, which the tests read as "gone".
            View icon = v.findViewById(v.getResources().getIdentifier("xuanfuchuang", "id", v.getContext().getPackageName()));
            if (icon != null) {
                return icon;
            }
        }
        return null;
    }

    private void resume() {
        GAMainActivityAPI.Instance().onResume();
        host();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        e.setLocation(x, y);
        v.dispatchTouchEvent(e);
    }

    @Test
    public void iconShowsAfterLoginOnResumeAndGoesOnPause() throws Exception {
        logIn();
        resume();
        // The icon appears only after both a login and an onResume.
        assertTrue(icon() != null);

        GAMainActivityAPI.Instance().onPause();
        host();
        assertNull(icon());
    }

    @Test
    public void nothingShowsWithoutAnAccount() {
        // No logIn, so the SDK has no account.
        resume();
        // host() has already taken one start request, and a taken one would have built the icon
        // checked next. This line checks that no further request was queued either.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(icon());
    }

    @Test
    public void tapOpensTheUserCentreOnce() throws Exception {
        logIn();
        resume();
        View icon = icon();
        // A DOWN and an UP at the same point, then performClick, must together start the centre
        // only once, whichever of them the icon reacts to.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        TestHost.waitFor("idle", () -> true);
        icon.performClick();
        TestHost.waitFor("idle", () -> true);

        // Counts intents not yet taken by startedActivity. screen() takes this one on the next
        // line.
        assertEquals(1, TestHost.startedCount(GAMainActivity.class));
        GAMainActivity centre = screen();
        waitForTitle(centre, "用户中心");
        // Opening the centre also removes the icon's window.
        assertNull(icon());
    }

    @Test
    public void dragMovesTheIconAndItComesBackThere() throws Exception {
        logIn();
        resume();
        View icon = icon();
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        // Puts real time between the press and the move, so the gesture is a press held before a
        // drag.
        Thread.sleep(150);
        touch(icon, MotionEvent.ACTION_MOVE, 200, 300);
        touch(icon, MotionEvent.ACTION_UP, 200, 300);
        WindowManager.LayoutParams moved = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
        // The window is centred on the finger horizontally. With a measured width of 60, x = 200 -
        // 30 = 170.
        assertEquals(200 - icon.getMeasuredWidth() / 2, moved.x);
        // Vertically a further 30 pixels come off. With a measured height of 60, y = 300 - 30 - 30
        // = 240.
        assertEquals(300 - 30 - icon.getMeasuredHeight() / 2, moved.y);

        GAMainActivityAPI.Instance().onPause();
        host();
        resume();
        // The icon after pause and resume sits in a new window, yet it keeps the dragged x and y.
        WindowManager.LayoutParams back = (WindowManager.LayoutParams) icon().getRootView().getLayoutParams();
        assertEquals(moved.x, back.x);
        assertEquals(moved.y, back.y);
    }

    @Test
    public void exitDialogButtonsReachTheGame() {
        final List<String> said = new ArrayList<String>();
        // Records the callbacks in the order they arrive. The final check needs cancel and exit
        // exactly once each, in that order.
        GAExit exit = new GAExit() {
            @Override
            public void oncancel() {
                said.add("cancel");
            }

            @Override
            public void onsuccessful() {
                said.add("exit");
            }
        };
        // No login is needed. exit shows an AlertDialog on the Unity activity.
        GALoginSdk.getInstance().exit(host.unity, exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏?", shadowOf(dialog).getTitle().toString());
        // Negative button of the first dialog leads to oncancel. The second exit call shows
        // another dialog whose positive button leads to onsuccessful.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.waitFor("idle", () -> true);
        GALoginSdk.getInstance().exit(host.unity, exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor("idle", () -> true);
        assertEquals(java.util.Arrays.asList("cancel", "exit"), said);
        // host() is not called in this test, so the stop request queued by confirming exit is
        // still waiting to be read.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);

        GAMainActivityAPI.Instance().onDestroy();
        // After onDestroy the latest dialog is not the first one, and it is showing.
        assertFalse(dialog == ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Waits until at least one request of that name carries this test's app id. It then returns
     * the last request of that name received overall.
     */
    private Map<String, String> lastReport(String name) throws Exception {
        TestHost.waitFor(name, () -> {
            try {
                // server() declares a checked exception, which a BooleanSupplier cannot throw, so
                // it is rethrown as an AssertionError that fails the test.
                return TestHost.server().received(name).stream().anyMatch(r -> host.appId.equals(r.get("_appid")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<Map<String, String>> all = TestHost.server().received(name);
        return all.get(all.size() - 1);
    }

    /** Center.getSign's rule: the values in key order, md5, then md5 again with the app key. */
    private static String sign(Map<String, String> report) {
        // Copies the keys, so the report itself is left unchanged.
        List<String> keys = new ArrayList<String>(report.keySet());
        // sign, timestamp, _name and _appid take no part in the signature.
        keys.removeAll(java.util.Arrays.asList("sign", "timestamp", "_name", "_appid"));
        Collections.sort(keys);
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            // Values are joined with no separator in sorted key order. For account=u1 and
            // role_id=r1 the string is "u1r1".
            values.append(report.get(key));
        }
        // The first md5 result is joined with APP_KEY and hashed again. For "u1r1" that is
        // md5(md5("u1r1") + APP_KEY).
        return MD5Util.md5(MD5Util.md5(values.toString()) + SdkHost.APP_KEY);
    }

    @Test
    public void roleReportsReachTheServerSigned() throws Exception {
        logIn();
        // The two role calls send the same fields under the names roleRegist and roleLogin. The
        // gift-code binding is reported as gsBind.
        GALoginSdk.getInstance().roleRegist("r1", "海燕骑士");
        GALoginSdk.getInstance().roleLogin("r1", "海燕骑士");
        GALoginSdk.getInstance().bindGiftCode("r1", "海燕骑士", "春节礼包");
        for (String name : new String[]{"roleRegist", "roleLogin"}) {
            Map<String, String> report = lastReport(name);
            assertEquals("r1", report.get("role_id"));
            assertEquals("海燕骑士", report.get("role_name"));
            // account and account_id must match what GALoginCenter holds after logIn().
            assertEquals(GALoginCenter.getInstance().getAccount(), report.get("account"));
            assertEquals(GALoginCenter.getInstance().getUid(), report.get("account_id"));
            assertEquals(sign(report), report.get("sign"));
        }
        Map<String, String> bind = lastReport("gsBind");
        assertEquals("春节礼包", bind.get("gift_code"));
        assertEquals("r1", bind.get("role_id"));
        assertEquals(sign(bind), bind.get("sign"));
    }
}
